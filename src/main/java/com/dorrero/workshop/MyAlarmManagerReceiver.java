/*
 * Handles each alarm broadcast by reading the stored login token and, only if one exists, posting
 * it as a multipart form field to the notifications endpoint. The call runs asynchronously while
 * goAsync holds the broadcast open. A successful reply whose body reports success yields one
 * notification per data item through MainActivity.showSmallNotification, and both callbacks then
 * finish the pending result.
 */
package com.dorrero.workshop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.util.Log;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyAlarmManagerReceiver  extends BroadcastReceiver
{
    /**
     * These values must match MainActivity's preference file and key. Otherwise the stored token
     * is not found and no request is ever sent.
     */
    public static final String PREFS_NAME = "NativeStorage";
    private static final String KEY = "login_token";
    public static final int REQUEST_CODE = 12345;

    @Override
    public void onReceive(final Context context, Intent intent)
    {
        try
        {
            Log.d("Data","Loaded");
            String logintoken;
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                    Context.MODE_PRIVATE);
            logintoken = prefs.getString(KEY, null);
            // With no token the receiver does nothing and never calls goAsync, so the broadcast
            // ends as soon as onReceive returns.
            if(logintoken !=null)
            {
                RequestBody getData = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("login_token", logintoken) // login token
                        .build();
                ApiInterface apiInterface = new ApiServices().getApiInterface();
                Call<ItemNotification> data = apiInterface.fetchNotifications(getData);
                // Asynchronous so onReceive returns at once, and the callback runs later on
                // Retrofit's callback thread; goAsync keeps the broadcast alive until then.
                final PendingResult pendingResult = goAsync();
                data.enqueue(new Callback<ItemNotification>() {
                    @Override
                    public void onResponse(@NonNull Call<ItemNotification> call, @NonNull Response<ItemNotification> response) {
                        // A non-2xx status or a body that does not report success shows nothing,
                        // and the pending result is still finished below.
                        if (response.isSuccessful())
                        {
                            if (response.body().isSuccess()) {
                                for (ItemNotificationData model : response.body().getData())
                                {
                                    String title = model.getTitle();
                                    String description = model.getDescription();
                                    // The item's id becomes the channel id, not the notification
                                    // id, so two items sharing an id still appear as separate
                                    // notifications.
                                    int uniqueid = model.getId();
                                    MainActivity.showSmallNotification(context,title,description,uniqueid);
                                }
                            }
                        }
                        pendingResult.finish();
                    }

                    @Override
                    public void onFailure(@NonNull Call<ItemNotification> call, @NonNull Throwable t) {
                        // Network and conversion failures are dropped without a retry. The next
                        // alarm, about a minute later, asks again.
                        pendingResult.finish();
                    }
                });
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
