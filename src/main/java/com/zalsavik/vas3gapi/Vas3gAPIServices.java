/*
 * Wraps each endpoint of a remote HTTP service in a pair of static helpers: a blocking form that
 * runs the request on the calling thread and returns the parsed entity, and an Async form that
 * enqueues it with a caller-supplied Retrofit callback. One OkHttp client, one Gson instance and
 * one Retrofit proxy are built in the static initializer and shared by every method here and by
 * TelegramAPIServices. Each method first reads the "token" string from the app's manifest
 * meta-data and sends it with the request; failure to read the package info or the meta-data
 * bundle surfaces as TokenNotFoundException. The blocking forms report a network failure as an
 * entity with code -2 instead of throwing.
 */
package com.zalsavik.vas3gapi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalsavik.vas3gapi.callback.ApplicationForceUpdateCallback;
import com.zalsavik.vas3gapi.callback.ParticipantActivationCallback;
import com.zalsavik.vas3gapi.callback.ResultCallback;
import com.zalsavik.vas3gapi.callback.Vas3gServiceCallback;
import com.zalsavik.vas3gapi.entity.ApplicationForceUpdate;
import com.zalsavik.vas3gapi.entity.ParticipantActivation;
import com.zalsavik.vas3gapi.entity.Result;
import com.zalsavik.vas3gapi.entity.Vas3gService;
import com.zalsavik.vas3gapi.exception.TokenNotFoundException;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Vas3gAPIServices {
    static final String vas3GAPIUrl = "http://vasapi.example:8080";
    static Retrofit retrofit = null;
    static Vas3gAPI vas3gAPI = null;
    /**
     * Package-visible so TelegramAPIServices can build its own Retrofit instance on this same
     * client.
     */
    static OkHttpClient okHttpClient = null;
    static Gson gson=null;
    static {
        // Connect, read and write may each wait up to 60 seconds, so a blocking method here can
        // hold its thread at least that long when the server stalls.
        okHttpClient = new OkHttpClient()
                .newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        gson = new GsonBuilder()
                .create();
        retrofit = new Retrofit.Builder()
                .baseUrl(vas3GAPIUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(okHttpClient)
                .build();

        // Retrofit generates the Vas3gAPI implementation once; every method below asks it for a
        // fresh Call, since one Call object can be executed or enqueued only once.
        vas3gAPI = retrofit.create(Vas3gAPI.class);
    }

    /**
     * Never returns null: the parsed body on success, otherwise a fallback carrying the HTTP
     * status, or code -2 when the request fails with an IOException. Because execute blocks, this
     * must not run on the Android main thread.
     */
    public static ApplicationForceUpdate isForceUpdate(Context context, String platform) throws TokenNotFoundException {
        try {
            ApplicationForceUpdate applicationForceUpdateShort;
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // If the app has no meta-data bundle, metaData is null and getString throws
            // NullPointerException, mapped below to TokenNotFoundException; a bundle without the
            // "token" key instead gives null, which is passed to the request without any error
            // here.
            String token = ai.metaData.getString("token");
            Call<ApplicationForceUpdate> call = vas3gAPI.isForceUpdate(token, platform);
            try {
                Response<ApplicationForceUpdate> response = call.execute();
                applicationForceUpdateShort = response.body();
                // Retrofit leaves body() null for non-2xx replies, so e.g. a 404 with status line
                // "Not Found" becomes code 404 and message "Not Found".
                if (applicationForceUpdateShort == null) {
                    applicationForceUpdateShort = new ApplicationForceUpdate();
                    applicationForceUpdateShort.setCode(response.code());
                    applicationForceUpdateShort.setMessage(response.message());
                }
            } catch (IOException e) {
                // -2 lies outside the HTTP status range, letting callers tell a transport failure
                // from any server reply.
                applicationForceUpdateShort = new ApplicationForceUpdate();
                applicationForceUpdateShort.setCode(-2);
                applicationForceUpdateShort.setMessage("IO exception occurred");
            }
            return applicationForceUpdateShort;
        } catch (NullPointerException | PackageManager.NameNotFoundException e) {
            throw new TokenNotFoundException("Token not found.");
        }
    }

    /**
     * Only the token lookup and call creation happen on the caller's thread; the request runs on
     * OkHttp's dispatcher and the response or failure goes to the callback, which must be a
     * Retrofit Callback for ApplicationForceUpdate since enqueue accepts it. The exception is
     * thrown before anything is enqueued, so the callback is then never invoked.
     */
    public static void isForceUpdateAsync(Context context, String platform, final ApplicationForceUpdateCallback applicationForceUpdateCallback) throws TokenNotFoundException {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String token = ai.metaData.getString("token");
            Call<ApplicationForceUpdate> call = vas3gAPI.isForceUpdate(token, platform);
            call.enqueue(applicationForceUpdateCallback);
        } catch (NullPointerException | PackageManager.NameNotFoundException e) {
            throw new TokenNotFoundException("Token not found.");
        }
    }

    /**
     * Unlike isForceUpdate, no fallback is built when the body is missing, so for an unsuccessful
     * HTTP reply this returns null; only an IOException produces a code -2 object.
     */
    public static Vas3gService authenticate(Context context, String deviceId) throws TokenNotFoundException {
        try {
            Vas3gService vas3GService;
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String token = ai.metaData.getString("token");
            Call<Vas3gService> call = vas3gAPI.authenticate(token, deviceId);
            try {
                Response<Vas3gService> response = call.execute();
                // May be null here and is returned as is, so callers must check for null before
                // reading the code.
                vas3GService = response.body();
            } catch (IOException e) {
                vas3GService = new Vas3gService();
                vas3GService.setCode(-2);
                vas3GService.setMessage("IO exception occurred");
            }
            return vas3GService;
        } catch (NullPointerException | PackageManager.NameNotFoundException e) {
            throw new TokenNotFoundException("Token not found.");
        }
    }

    /**
     * The callback receives the Vas3gService response, including unsuccessful HTTP replies, or the
     * failure; no -2 substitution happens on this path.
     */
    public static void authenticateAsync(Context context, String deviceId, final Vas3gServiceCallback vas3gServiceCallback) throws TokenNotFoundException {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String token = ai.metaData.getString("token");
            Call<Vas3gService> call = vas3gAPI.authenticate(token, deviceId);
            call.enqueue(vas3gServiceCallback);
        } catch (NullPointerException | PackageManager.NameNotFoundException e) {
            throw new TokenNotFoundException("Token not found.");
        }
    }

    /**
     * Same flow as authenticate against the sign-out endpoint: a null return means a non-2xx
     * reply, code -2 means the request failed with an IOException.
     */
    public static Vas3gService signOut(Context context, String deviceId) throws TokenNotFoundException {
        try {
            Vas3gService vas3GService;
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String token = ai.metaData.getString("token");
            Call<Vas3gService> call = vas3gAPI.signOut(token, deviceId);
            try {
                Response<Vas3gService> response = call.execute();
                vas3GService = response.body();
            } catch (IOException e) {
                vas3GService = new Vas3gService();
                vas3GService.setCode(-2);
                vas3GService.setMessage("IO exception occurred");
            }
            return vas3GService;
        } catch (NullPointerException | PackageManager.NameNotFoundException e) {
            throw new TokenNotFoundException("Token not found.");
        }
    }

    /**
     * Asynchronous sign-out; the callback sees raw Retrofit results, so error handling is left
     * entirely to it.
     */
    public static void signOutAsync(Context context, String deviceId, final Vas3gServiceCallback vas3gServiceCallback) throws TokenNotFoundException {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String token = ai.metaData.getString("token");
            Call<Vas3gService> call = vas3gAPI.signOut(token, deviceId);
            call.enqueue(vas3gServiceCallback);
        } catch (NullPointerException | PackageManager.NameNotFoundException e) {
            throw new TokenNotFoundException("Token not found.");
        }
    }

    /**
     * Sends the token, the numeric code and the device id; code is a boxed Integer and is
     * forwarded unchanged even when null. Returns the parsed body, null on a non-2xx reply, or a
     * code -2 object on an IOException.
     */
    public static ParticipantActivation activate(Context context, Integer code, String deviceId) throws TokenNotFoundException {
        try {
            ParticipantActivation vas3gServiceActivation;
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String token = ai.metaData.getString("token");
            Call<ParticipantActivation> call = vas3gAPI.activate(token, code, deviceId);
            try {
                Response<ParticipantActivation> response = call.execute();
                vas3gServiceActivation = response.body();
            } catch (IOException e) {
                vas3gServiceActivation = new ParticipantActivation();
                vas3gServiceActivation.setCode(-2);
                vas3gServiceActivation.setMessage("IO exception occurred");
            }
            return vas3gServiceActivation;
        } catch (NullPointerException | PackageManager.NameNotFoundException e) {
            throw new TokenNotFoundException("Token not found.");
        }
    }

    /**
     * Asynchronous activation with the same arguments as activate; the callback gets the
     * ParticipantActivation response or the failure.
     */
    public static void activateAsync(Context context, Integer code, String deviceId, final ParticipantActivationCallback participantActivationCallback) throws TokenNotFoundException {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String token = ai.metaData.getString("token");
            Call<ParticipantActivation> call = vas3gAPI.activate(token, code, deviceId);
            call.enqueue(participantActivationCallback);
        } catch (NullPointerException | PackageManager.NameNotFoundException e) {
            throw new TokenNotFoundException("Token not found.");
        }
    }

    /**
     * Fetches the message identified by messageCode and, like isForceUpdate, never returns null.
     */
    public static Result getMessage(Context context, String messageCode) throws TokenNotFoundException {
        try {
            Result result;
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String token = ai.metaData.getString("token");
            Call<Result> call = vas3gAPI.getMessage(token, messageCode);
            try {
                Response<Result> response = call.execute();
                result = response.body();
                // A reply without a body is turned into a Result carrying the HTTP status, e.g. a
                // 500 becomes code 500 with the server's status text as message.
                if (result == null) {
                    result = new Result();
                    result.setCode(response.code());
                    result.setMessage(response.message());
                }
            } catch (IOException e) {
                result = new Result();
                result.setCode(-2);
                result.setMessage("IO exception occurred");
            }
            return result;
        } catch (NullPointerException | PackageManager.NameNotFoundException e) {
            throw new TokenNotFoundException("Token not found.");
        }
    }

    /**
     * Asynchronous message lookup; the callback must handle a null body itself because the
     * fallback above is only built on the blocking path.
     */
    public static void getMessageAsync(Context context, String messageCode, final ResultCallback resultCallback) throws TokenNotFoundException {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String token = ai.metaData.getString("token");
            Call<Result> call = vas3gAPI.getMessage(token, messageCode);
            call.enqueue(resultCallback);
        } catch (NullPointerException | PackageManager.NameNotFoundException e) {
            throw new TokenNotFoundException("Token not found.");
        }
    }

    /**
     * Needs only the token; uses the same three outcomes as getMessage: the parsed body, an
     * HTTP-status fallback, or code -2.
     */
    public static Result getBanner(Context context) throws TokenNotFoundException {
        try {
            Result bannerResult;
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String token = ai.metaData.getString("token");
            Call<Result> call = vas3gAPI.getBanner(token);
            try {
                Response<Result> response = call.execute();
                bannerResult = response.body();
                if (bannerResult == null) {
                    bannerResult = new Result();
                    bannerResult.setCode(response.code());
                    bannerResult.setMessage(response.message());
                }
            } catch (IOException e) {
                bannerResult = new Result();
                bannerResult.setCode(-2);
                bannerResult.setMessage("IO exception occurred");
            }
            return bannerResult;
        } catch (NullPointerException | PackageManager.NameNotFoundException e) {
            throw new TokenNotFoundException("Token not found.");
        }
    }

    /**
     * Asynchronous banner request; the callback receives raw Retrofit results.
     */
    public static void getBannerAsync(Context context, final ResultCallback resultCallback) throws TokenNotFoundException {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String token = ai.metaData.getString("token");
            Call<Result> call = vas3gAPI.getBanner(token);
            call.enqueue(resultCallback);
        } catch (NullPointerException | PackageManager.NameNotFoundException e) {
            throw new TokenNotFoundException("Token not found.");
        }
    }

    /**
     * Sends a phone number rather than a device id; like authenticate, returns null on a non-2xx
     * reply and a code -2 object on an IOException.
     */
    public static Vas3gService unSubscribe(Context context, String phone) throws TokenNotFoundException {
        try {
            Vas3gService vas3GService;
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String token = ai.metaData.getString("token");
            Call<Vas3gService> call = vas3gAPI.unSubscribe(token, phone);
            try {
                Response<Vas3gService> response = call.execute();
                vas3GService = response.body();
            } catch (IOException e) {
                vas3GService = new Vas3gService();
                vas3GService.setCode(-2);
                vas3GService.setMessage("IO exception occurred");
            }
            return vas3GService;
        } catch (NullPointerException | PackageManager.NameNotFoundException e) {
            throw new TokenNotFoundException("Token not found.");
        }
    }

    /**
     * Asynchronous form of unSubscribe; the TokenNotFoundException is thrown synchronously before
     * the call is enqueued.
     */
    public static void unSubscribeAsync(Context context, String phone, final Vas3gServiceCallback vas3gServiceCallback) throws TokenNotFoundException {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String token = ai.metaData.getString("token");
            Call<Vas3gService> call = vas3gAPI.unSubscribe(token, phone);
            call.enqueue(vas3gServiceCallback);
        } catch (NullPointerException | PackageManager.NameNotFoundException e) {
            throw new TokenNotFoundException("Token not found.");
        }
    }
}
