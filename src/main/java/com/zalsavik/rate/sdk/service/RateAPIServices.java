/*
 * Client helpers for a remote service, all sharing one Retrofit instance with 60-second OkHttp
 * timeouts and a Gson converter. getUserAsync gets a user id once and caches it in private
 * SharedPreferences under "rateUserId". The tag, visit and device-info calls read that id plus the
 * "rateToken" manifest meta-data value, and send nothing while the id is empty. initialize chains
 * these steps: get the id, then send the optional version and event tags, then the device-info
 * request. addUserTag and visit block on execute(), so on Android they must run off the main
 * thread.
 */
package com.zalsavik.rate.sdk.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalsavik.rate.common.dto.ResponseDto;
import com.zalsavik.rate.common.dto.UserInformationDto;
import com.zalsavik.rate.sdk.callback.AddUserTagCallback;
import com.zalsavik.rate.sdk.callback.GetUserCallback;
import com.zalsavik.rate.sdk.callback.GoogleAdIdCallback;
import com.zalsavik.rate.sdk.callback.VisitCallback;
import com.zalsavik.rate.sdk.exception.TokenNotFoundException;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RateAPIServices {
    /**
     * Also used as the SharedPreferences file name, so every method reads and writes the cached id
     * in the same place.
     */
    public static final String RATE_PACKAGE = "com.zalsavik.rate";
    public static final String rateAPIUrl = "https://rate.beep.ir";

    /**
     * One client shared by every request: each connect, read and write may take up to 60 seconds
     * before the call fails.
     */
    static OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    static Gson gson = new GsonBuilder()
            .create();

    static Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(rateAPIUrl)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(okHttpClient)
            .build();

    /**
     * Both API proxies are created once, when the class loads, from the shared Retrofit instance.
     */
    static b rateUserAPI = retrofit.create(b.class);
    static a rateRequestAPI = retrofit.create(a.class);

    /**
     * An empty string means "skip": the version and event tags are only sent when their argument
     * is non-empty.
     */
    public static void initialize(Context context) {
        initialize(context, "", "");
    }

    public static void initialize(Context context, String version) {
        initialize(context, version, "");
    }

    public static void initialize(final Context context, final String version, final String event) {
        // The follow-up requests run inside this callback, so they start only after getUserAsync
        // reports a user.
        getUserAsync(context, new GetUserCallback() {
            @Override
            public void onResponse(ResponseDto<UserInformationDto> response) {
                // Any exception from the follow-ups, including TokenNotFoundException, is printed
                // and swallowed here, so initialize never throws for them.
                try {
                    if (!version.equals("")) {
                        // Tag results are ignored; the empty callbacks only satisfy the API.
                        addUserTagAsync(context, "version", version, new AddUserTagCallback() {
                            @Override
                            public void onResponse(ResponseDto<Boolean> response) {

                            }
                        });
                    }

                    if (!event.equals("")) {
                        addUserTagAsync(context, "event", event, new AddUserTagCallback() {
                            @Override
                            public void onResponse(ResponseDto<Boolean> response) {

                            }
                        });
                    }

                    getUserInfoAsync(context, new GetUserCallback() {
                        @Override
                        public void onResponse(ResponseDto<UserInformationDto> response) {

                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * On the cached path it makes no network call and hands back a response holding only the user
     * id. Otherwise it sends a request and forwards the raw Retrofit call and response, including
     * error responses, to the callback.
     */
    public static void getUserAsync(final Context context, final GetUserCallback callback) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(RATE_PACKAGE, Context.MODE_PRIVATE);
        String userId = sharedPreferences.getString("rateUserId", "");
        if (userId.equals("")) {
            try {
                ApplicationInfo application = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                Bundle metaData = application.metaData;
                // Bundle.getString returns null for a missing key, so an absent "rateToken" is
                // sent as null; only a missing meta-data Bundle raises the NullPointerException
                // caught below.
                final String rateToken = metaData.getString("rateToken");
                // The request is built inside this callback, so it waits for the adId value passed
                // to it.
                com.zalsavik.rate.sdk.a.a.a(context, new GoogleAdIdCallback() {
                    @Override
                    public void onResponse(String adId) {
                        String userId = com.zalsavik.rate.sdk.a.a.a(context);

                        Call<ResponseDto<UserInformationDto>> call = rateUserAPI.a(rateToken, userId, adId);
                        call.enqueue(new Callback<ResponseDto<UserInformationDto>>() {
                            @Override
                            public void onResponse(Call<ResponseDto<UserInformationDto>> call, Response<ResponseDto<UserInformationDto>> response) {
                                SharedPreferences sharedPreferences = context.getSharedPreferences(RATE_PACKAGE, Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();

                                // The id is cached only when the whole body chain is non-null;
                                // after an empty or failed response the id stays empty, and the
                                // next call goes to the network again.
                                if (response != null && response.body() != null && response.body().getEntity() != null && response.body().getEntity().getUserId() != null) {
                                    editor.putString("rateUserId", response.body().getEntity().getUserId());
                                    editor.apply();
                                }

                                callback.onResponse(call, response);
                            }

                            @Override
                            public void onFailure(Call<ResponseDto<UserInformationDto>> call, Throwable t) {
                                callback.onFailure(call, t);
                            }
                        });
                    }
                });
            } catch (NullPointerException e) {
                // These catches cover only the synchronous setup, not the callbacks. Both cases
                // become TokenNotFoundException, which is thrown unchecked because this method
                // declares no checked exception.
                throw sneakyThrow(new TokenNotFoundException("Token not found."));
            } catch (PackageManager.NameNotFoundException e) {
                throw sneakyThrow(new TokenNotFoundException("Token not found."));
            }
        } else {
            UserInformationDto userInformationDto = new UserInformationDto();
            userInformationDto.setUserId(userId);
            ResponseDto<UserInformationDto> responseDto = new ResponseDto<>(userInformationDto);
            // Uses the one-argument onResponse, unlike the network path, which passes the call and
            // response.
            callback.onResponse(responseDto);
        }
    }

    /**
     * Needs a cached id; without one it calls onResponse(null) at once and sends nothing. The
     * response is passed through as it is, and nothing is cached.
     */
    public static void getUserInfoAsync(Context context, final GetUserCallback callback) throws TokenNotFoundException {
        SharedPreferences sharedPreferences = context.getSharedPreferences(RATE_PACKAGE, Context.MODE_PRIVATE);
        String userId = sharedPreferences.getString("rateUserId", "");
        if (!userId.equals("")) {
            try {
                String batteryLevel = com.zalsavik.rate.sdk.a.a.d(context);
                String screenWidth = com.zalsavik.rate.sdk.a.a.c(context);
                String screenHeight = com.zalsavik.rate.sdk.a.a.e(context);
                String model = com.zalsavik.rate.sdk.a.a.f(context);
                String brand = com.zalsavik.rate.sdk.a.a.g(context);
                String device = com.zalsavik.rate.sdk.a.a.h(context);
                String serialNumber = com.zalsavik.rate.sdk.a.a.i(context);
                String screenDensity = com.zalsavik.rate.sdk.a.a.b(context);
                ApplicationInfo application = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                Bundle metaData = application.metaData;
                // Read after the device values, so a missing meta-data Bundle fails here, and no
                // request is sent.
                String rateToken = metaData.getString("rateToken");

                Call<ResponseDto<UserInformationDto>> call = rateUserAPI.a(rateToken,
                        userId,
                        batteryLevel,
                        screenWidth,
                        screenHeight,
                        model,
                        brand,
                        device,
                        serialNumber,
                        screenDensity);
                call.enqueue(new Callback<ResponseDto<UserInformationDto>>() {
                    @Override
                    public void onResponse(Call<ResponseDto<UserInformationDto>> call, Response<ResponseDto<UserInformationDto>> response) {
                        callback.onResponse(call, response);
                    }

                    @Override
                    public void onFailure(Call<ResponseDto<UserInformationDto>> call, Throwable t) {
                        callback.onFailure(call, t);
                    }
                });
            } catch (NullPointerException e) {
                throw new TokenNotFoundException("Token not found.");
            } catch (PackageManager.NameNotFoundException e) {
                throw new TokenNotFoundException("Token not found.");
            }
        } else {
            callback.onResponse(null);
        }
    }

    /**
     * Returns the manifest "rateToken" value, which is null if the meta-data exists but has no
     * such key.
     */
    public static String getAppId(Context context) throws TokenNotFoundException {
        try {
            ApplicationInfo application = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = application.metaData;
            String rateToken = metaData.getString("rateToken");
            return rateToken;
        } catch (NullPointerException e) {
            throw new TokenNotFoundException("Token not found.");
        } catch (PackageManager.NameNotFoundException e) {
            throw new TokenNotFoundException("Token not found.");
        }
    }

    /**
     * Returns false when no id is cached, and also when the request or body handling throws. For
     * example, a null body or a null entity (unboxing a null Boolean) raises NullPointerException
     * inside the inner try, and the method returns false.
     */
    public static boolean addUserTag(Context context, String tagKey, String tagValue) throws TokenNotFoundException {
        SharedPreferences sharedPreferences = context.getSharedPreferences(RATE_PACKAGE, Context.MODE_PRIVATE);
        String rateUserId = sharedPreferences.getString("rateUserId", "");
        if (!rateUserId.equals("")) {
            try {
                ApplicationInfo application = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                Bundle metaData = application.metaData;
                String rateToken = metaData.getString("rateToken");

                Call<ResponseDto<Boolean>> addUserTagCall = rateUserAPI.a(rateToken, rateUserId, tagKey, tagValue);
                try {
                    Response<ResponseDto<Boolean>> response = addUserTagCall.execute();

                    ResponseDto<Boolean> responseObject = response.body();

                    // Unboxes the Boolean entity; a null entity throws here and lands in the catch
                    // below.
                    return responseObject.getEntity();
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            } catch (NullPointerException e) {
                throw new TokenNotFoundException("Token not found.");
            } catch (PackageManager.NameNotFoundException e) {
                throw new TokenNotFoundException("Token not found.");
            }
        } else {
            return false;
        }
    }

    /**
     * Unlike addUserTag, this reads the token before checking the id, so missing meta-data throws
     * even when no id is cached. With no id, nothing is enqueued and the callback is never
     * invoked.
     */
    public static void addUserTagAsync(Context context, String tagKey, String tagValue, AddUserTagCallback callback)
            throws TokenNotFoundException {
        try {
            ApplicationInfo application = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = application.metaData;
            String rateToken = metaData.getString("rateToken");
            SharedPreferences sharedPreferences = context.getSharedPreferences(RATE_PACKAGE, Context.MODE_PRIVATE);
            String rateUserId = sharedPreferences.getString("rateUserId", "");
            if (!rateUserId.equals("")) {
                Call<ResponseDto<Boolean>> call = rateUserAPI.a(rateToken, rateUserId, tagKey, tagValue);
                // The callback goes straight to enqueue, so it receives Retrofit's onResponse and
                // onFailure calls directly.
                call.enqueue(callback);
            }
        } catch (NullPointerException e) {
            throw new TokenNotFoundException("Token not found.");
        } catch (PackageManager.NameNotFoundException e) {
            throw new TokenNotFoundException("Token not found.");
        }
    }

    /**
     * Same flow and return rules as addUserTag, but sends type and path through the second API
     * proxy.
     */
    public static boolean visit(Context context, String type, String path) throws TokenNotFoundException {
        SharedPreferences sharedPreferences = context.getSharedPreferences(RATE_PACKAGE, Context.MODE_PRIVATE);
        String rateUserId = sharedPreferences.getString("rateUserId", "");

        if (!rateUserId.equals("")) {
            try {
                ApplicationInfo application = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                Bundle metaData = application.metaData;
                String rateToken = metaData.getString("rateToken");

                Call<ResponseDto<Boolean>> visitCall = rateRequestAPI.a(rateToken, rateUserId, type, path);
                try {
                    Response<ResponseDto<Boolean>> response = visitCall.execute();

                    ResponseDto<Boolean> responseObject = response.body();

                    return responseObject.getEntity();
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            } catch (NullPointerException e) {
                throw new TokenNotFoundException("Token not found.");
            } catch (PackageManager.NameNotFoundException e) {
                throw new TokenNotFoundException("Token not found.");
            }
        } else {
            return false;
        }
    }

    /**
     * Mirrors addUserTagAsync: the token is read first, and when no id is cached nothing is sent
     * and the callback never runs.
     */
    public static void visitAsync(Context context, String type, String path, VisitCallback callback)
            throws TokenNotFoundException {
        try {
            ApplicationInfo application = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = application.metaData;
            String rateToken = metaData.getString("rateToken");
            SharedPreferences sharedPreferences = context.getSharedPreferences(RATE_PACKAGE, Context.MODE_PRIVATE);
            String rateUserId = sharedPreferences.getString("rateUserId", "");
            if (!rateUserId.equals("")) {
                Call<ResponseDto<Boolean>> call = rateRequestAPI.a(rateToken, rateUserId, type, path);
                call.enqueue(callback);
            }
        } catch (NullPointerException e) {
            throw new TokenNotFoundException("Token not found.");
        } catch (PackageManager.NameNotFoundException e) {
            throw new TokenNotFoundException("Token not found.");
        }
    }

    // Throws a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original exception propagates unchanged. T
        // is inferred as RuntimeException at the call site, which lets callers write "throw
        // sneakyThrow(...)" in methods without a throws clause; the return value is never
        // produced.
        throw (T) thrown;
    }
}
