/*
 * Sends one fire-and-forget request to a second HTTP service carrying a device id, the system user
 * agent and a keyword read from the app's manifest meta-data. The static initializer builds the
 * Retrofit proxy once per class load and reuses the OkHttp client owned by Vas3gAPIServices, after
 * which initialize enqueues the call.
 */
package com.zalsavik.vas3gapi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalsavik.vas3gapi.callback.ResultCallback;
import com.zalsavik.vas3gapi.entity.Result;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TelegramAPIServices {
    static final String TELEGRAM_API_URL = "http://invites.example:8282";
    static Retrofit retrofitTelegram;
    static TelegramAPI telegramAPI;
    static Gson gson;
    static {
        gson = new GsonBuilder()
        .create();
        // Reading Vas3gAPIServices.okHttpClient runs that class's static initializer first, so the
        // client is non-null here and its 60-second timeouts apply to this service too.
        retrofitTelegram = new Retrofit.Builder()
                .baseUrl(TELEGRAM_API_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(Vas3gAPIServices.okHttpClient)
                .build();
        telegramAPI = retrofitTelegram.create(TelegramAPI.class);
    }

    public static void initialize(Context context, String deviceId) {
        try {
            String userAgent = System.getProperty("http.agent");
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // With no meta-data bundle the request is skipped entirely and the caller gets no sign
            // of it; a bundle lacking "serviceKeyword" instead yields null, which is still sent.
            if (ai.metaData == null) {
                return;
            }
            String serviceKeyword=ai.metaData.getString("serviceKeyword");

            Call<Result> call =
                    telegramAPI.activateInvite(serviceKeyword, deviceId, userAgent);
            // Both callback methods have empty bodies, so a success, an HTTP error and a network
            // failure all end without anything reaching the caller.
            call.enqueue(new ResultCallback() {
                @Override
                public void onResponse(Call<Result> call, Response<Result> response) {

                }

                @Override
                public void onFailure(Call<Result> call, Throwable t) {

                }
            });
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

}
