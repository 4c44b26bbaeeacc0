/*
 * Sends profile changes to the server as UserChange objects through the app's network client.
 * initialize restores a pending change saved as JSON under "masterUserChange" and resends it. It
 * clears the stored copy only after a successful response, so a failed send is tried again on the
 * next initialize. sync clears the user and tip caches, stamps the device MAC address, posts the
 * change and reports the outcome to the caller's receiver. When a sync fails with 401, sync logs
 * in again.
 */
package android.padidar.madarsho.Utility;

import android.content.Context;
import android.padidar.madarsho.Dtos.Tips;
import android.padidar.madarsho.Dtos.User;
import android.padidar.madarsho.Dtos.UserChange;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.MadarshoAnalytics.ActionEnum;
import android.padidar.madarsho.MadarshoAnalytics.ActionView;
import android.padidar.madarsho.Network.ErrorUtils;
import android.padidar.madarsho.Network.NetworkManager;
import android.padidar.madarsho.Singletons.SecurityService;
import android.padidar.madarsho.Singletons.ThisDevice;
import android.padidar.madarsho.Singletons.ThisUser;

import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Sinker {
    /**
     * The change waiting to be sent; it is reset to an empty UserChange once the server accepts
     * it.
     */
    private static UserChange masterUserChange;

    public static void initialize(final Context context) {
        String masterUserChangeJson = SharedPreferencesHelper.GetString(context, "parent", "masterUserChange", null);
        if (masterUserChangeJson == null) {
            masterUserChange = new UserChange(context);
        } else {
            masterUserChange = new Gson().fromJson(masterUserChangeJson, UserChange.class);
            masterUserChange.macAddress = ThisDevice.getInstance(context).device.macAddress;
            // The MAC address is taken from the current device, not from the stored JSON, before
            // the change is resent.
            NetworkManager.with(context).madarshoClient().UpdateProfile(masterUserChange).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    if (response.isSuccessful()) {
                        masterUserChange = new UserChange(context);
                        // Storing null removes the key, so the next initialize starts from an
                        // empty change.
                        SharedPreferencesHelper.SetString(context, "parent", "masterUserChange", null);
                    }
                }

                // On failure the JSON stays stored and is sent again on the next initialize.
                @Override
                public void onFailure(Call<Void> call, Throwable t) {

                }
            });
        }
    }


    /**
     * Returns without calling irdr when userChange is null. Otherwise irdr gets exactly one
     * callback, except in the 401 branch, where it gets none. irdr is used without a null check.
     */
    public static void sync(final Context context, UserChange userChange, final IRemoteDataReceiver irdr) {
        if (userChange == null) {
            return;
        }
        // Added weights need a height; fall back to the current user's height
        if (userChange.added != null) {
            if (userChange.added.weights != null && (userChange.added.height == null || userChange.added.height == 0)) {
                userChange.added.height = ThisUser.getInstance().user.height;
            }
        }
        // The caches are invalidated before the request is sent, so they are dropped even if the
        // sync fails.
        new User(context).InvalidateCache();
        new Tips().InvalidateCache(context);
        userChange.macAddress = ThisDevice.getInstance(context).device.macAddress;
        // A final reference for the callbacks, which log the change as JSON when the sync fails.
        final UserChange finalChange = userChange;
        NetworkManager.with(context).madarshoClient().UpdateProfile(userChange).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    // The receiver gets a new empty UserChange, not the change that was sent.
                    irdr.OnSuccess(new UserChange(context));
                } else {
                    new ActionView(ActionEnum.FailedToSync, new Gson().toJson(finalChange), ErrorUtils.parseError(response).message()).Log();
                    // For HTTP error responses the status code is passed as the message, for
                    // example "500".
                    irdr.OnFailure(new UserChange(context), String.valueOf(response.code()));
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // A message containing "resolve" typically comes from a failed host-name lookup.
                // In that case the user is asked to connect and the receiver gets null data.
                if (t.getMessage() != null && t.getMessage().contains("resolve")) {
                    Toaster.Toast("لطفا به اینترنت وصل شوید", context, true);
                    irdr.OnFailure(null, t.getMessage());
                } else if (t.getMessage() != null && t.getMessage().contains("401")) {
                    // A 401 triggers a fresh login with the current user. If the login succeeds
                    // the user is told to retry; this sync itself is not repeated.
                    SecurityService.getInstance().MadarshoLogin(context, new IRemoteDataReceiver() {
                        @Override
                        public void OnSuccess(Object data) {
                            Toaster.Toast("لطفا دوباره سعی کنید", context, true);
                        }

                        @Override
                        public void OnFailure(Object data, String message) {
                        }

                        @Override
                        public boolean isIrrelevant() {
                            return false;
                        }
                    }, ThisUser.getInstance().user);
                    new ActionView(ActionEnum.Get401, "updateMethod", null).Log();
                } else {
                    // The "*" prefix in the logged message marks transport failures apart from
                    // HTTP error responses.
                    new ActionView(ActionEnum.FailedToSync, new Gson().toJson(finalChange), "*" + t.getMessage()).Log();
                    irdr.OnFailure(new UserChange(context), t.getMessage());
                }
            }
        });
    }
}
