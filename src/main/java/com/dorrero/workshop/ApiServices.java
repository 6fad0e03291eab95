package com.dorrero.workshop;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiServices {
    /**
     * Builds a new Retrofit client on every call, and the base URL ends in a slash so that
     * "notifications" resolves under it. The system property notify.api, where set, replaces it.
     */
    public ApiInterface getApiInterface() {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("notify.api", "https://api.notify-backend.example/app/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(ApiInterface.class);
    }
}
