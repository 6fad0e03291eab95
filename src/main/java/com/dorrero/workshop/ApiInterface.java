/*
 * Declares the Retrofit endpoint that posts a request body to the relative path notifications and
 * converts the reply into ItemNotification.
 */
package com.dorrero.workshop;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApiInterface {
    ///////////////////////////////////////  Notification ///////////////////////////////////////
    @POST("notifications")
    Call<ItemNotification> fetchNotifications(@Body RequestBody params);

}
