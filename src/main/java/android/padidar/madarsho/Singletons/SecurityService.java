/*
 * Keeps the signed-in account's credentials in the "parent" shared-preferences store and runs the
 * login, verification and logout flows against the remote client from NetworkManager. Login
 * results arrive on Retrofit callbacks. These write the access and refresh tokens through the
 * singleton's setters before calling the caller's IRemoteDataReceiver, so IsRegistered and
 * GetAccessToken already see the new values when OnSuccess runs. Logout undoes this: it
 * deregisters the device, clears the store and resets the PageState and ThisUser singletons.
 */
package android.padidar.madarsho.Singletons;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.padidar.madarsho.Activities.Splash;
import android.padidar.madarsho.Dtos.User;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.Network.ErrorUtils;
import android.padidar.madarsho.Network.NetworkManager;
import android.padidar.madarsho.Utility.MyAppSeeHelper;
import android.padidar.madarsho.Utility.Navigator;
import android.padidar.madarsho.Utility.SharedPreferencesHelper;
import android.padidar.madarsho.Utility.Toaster;
import android.padidar.madarsho.ViewModels.LoginResponse;
import android.padidar.madarsho.ViewModels.WebsiteLoginViewModel;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SecurityService {
    private static SecurityService INSTANCE;

    /**
     * Created lazily on first call, without synchronization; all real state lives in shared
     * preferences, so the instance itself holds no fields.
     */
    public static SecurityService getInstance() {
        if (INSTANCE == null) INSTANCE = new SecurityService();
        return INSTANCE;
    }

    /**
     * A user counts as registered only while an access token is stored; the null default makes a
     * missing key read as not registered, and both logout methods clear it.
     */
    public boolean IsRegistered(Context context) {
        return SharedPreferencesHelper.GetString(context, "parent", "AccessToken", null) != null;
    }

    /**
     * Stores both tokens plus the username; the instance login methods below store only the
     * tokens, so Username stays as before unless this method is called.
     */
    public static void HandleSuccessfulLogin(Context context, LoginResponse loginResponse, String username) {
        SharedPreferencesHelper.SetString(context, "parent", "AccessToken", loginResponse.access_token);
        SharedPreferencesHelper.SetString(context, "parent", "RefreshToken", loginResponse.refresh_token);
        SharedPreferencesHelper.SetString(context, "parent", "Username", username);
    }

    public void Logout(Activity context) {
        if (context != null) {
            // Deregistration is only enqueued, so it completes asynchronously and its outcome is
            // ignored; it is started before the store is cleared and the user reset.
            ThisDevice.getInstance(context).removeDevice(context);

            SharedPreferencesHelper.ClearParent(context, "parent");
            PageState.getInstance().reset(context);
            ThisUser.getInstance(context).reset();
            // All pending notifications are cancelled so none from the signed-out account remain
            // before Splash is shown.
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
            Navigator.ChangeActivity(context, Splash.class, true);
        }
    }

    /**
     * Same teardown as Logout, in the same order, but the current activity stays in place and the
     * caller decides where to go.
     */
    public void LogoutNoChangeActivity(Activity context) {
        if (context != null) {
            ThisDevice.getInstance(context).removeDevice(context);

            SharedPreferencesHelper.ClearParent(context, "parent");
            PageState.getInstance().reset(context);
            ThisUser.getInstance(context).reset();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        }
    }

    public String GetUsername(Context context) {
        // Falls back to "Anonymous" when no username was stored, for example after logout or when
        // only the MadarshoLogin methods ran.
        return SharedPreferencesHelper.GetString(context, "parent", "Username", "Anonymous");
    }

    public String GetAccessToken(Context context) {
        return SharedPreferencesHelper.GetString(context, "parent", "AccessToken", null);
    }

    public String GetRefreshToken(Context context) {
        return SharedPreferencesHelper.GetString(context, "parent", "RefreshToken", null);
    }

    public void SetAccessToken(Context context, String accessToken) {
        SharedPreferencesHelper.SetString(context, "parent", "AccessToken", accessToken);
    }

    public void SetCookie(Context context, String cookie) {
        SharedPreferencesHelper.SetString(context, "parent", "Cookie", cookie);
    }

    public String GetCookie(Context context) {
        return SharedPreferencesHelper.GetString(context, "parent", "Cookie", null);
    }

    public void SetRefreshToken(Context context, String refreshToken) {
        SharedPreferencesHelper.SetString(context, "parent", "RefreshToken", refreshToken);
    }

    /**
     * Client credentials sent with every token request made by the login methods below.
     */
    public String GetClientId() {
        return "YOUR_CLIENT_ID";
    }
    public String GetClientSecret() {
        return "YOUR_CLIENT_SECRET";
    }

    public void MadarshoLogin(final Context context, final IRemoteDataReceiver remoteDataReceiver, User user)
    {
        final String mail = user.mail;
        final String finalUsername = !TextUtils.isEmpty(user.phone)?user.phone:mail;
        NetworkManager.with(context)
                .madarshoClient()
                .WebsiteLogin(new WebsiteLoginViewModel(finalUsername,user.pass))
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {

                        if (response.isSuccessful())
                        {
                            // If the header is absent this value is null, and SetCookie receives
                            // that null.
                            String cookie = response.headers().get("Set-Cookie");
                            SetCookie(context, cookie);

                            NetworkManager.with(context)
                                    .madarshoClient()
                                    .Login("password", finalUsername, user.pass, GetClientId(), GetClientSecret())
                                    .enqueue(new Callback<LoginResponse>() {
                                        @Override
                                        public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {

                                            if (response.isSuccessful())
                                            {
                                                // Tokens are written before OnSuccess, so code run
                                                // from the receiver reads the new tokens.
                                                SecurityService.getInstance().SetAccessToken(context, response.body().access_token);
                                                SecurityService.getInstance().SetRefreshToken(context, response.body().refresh_token);
                                                remoteDataReceiver.OnSuccess(response.body());
                                            }
                                            else
                                                remoteDataReceiver.OnFailure(null,"login failed - " + response.code());
                                        }

                                        @Override
                                        public void onFailure(Call<LoginResponse> call, Throwable t) {
                                            // A message containing "resolve", as in a failed host
                                            // lookup, is treated as no connection. The user sees a
                                            // toast, and the receiver gets an empty error string
                                            // instead of a "login failed" text.
                                            if(t != null && t.getMessage() != null && t.getMessage().contains("resolve"))
                                            {
                                                Toaster.Toast("لطفا به اینترنت وصل شوید",context,true);
                                                remoteDataReceiver.OnFailure(null,"");
                                            }
                                            else if (t != null)
                                                remoteDataReceiver.OnFailure(null,"login failed - " + t.getMessage());
                                            else
                                                remoteDataReceiver.OnFailure(null,"login failed - ");
                                        }
                                    });
                        }
                        else
                        {
                            remoteDataReceiver.OnFailure(null,"login failed - " + response.code());
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        // Unlike the token step, a transport failure in the first step shows no
                        // connectivity toast.
                        remoteDataReceiver.OnFailure(null,"login failed - " + t.getMessage());
                    }
                });
    }

    /**
     * Logs in in one step, going straight to the token request with no website cookie. The mail
     * serves as both the username and the analytics identifier, and every outcome is reported to
     * MyAppSeeHelper before the receiver is called.
     */
    public void MadarshoLogin(final Context context, final IRemoteDataReceiver remoteDataReceiver, final String mail, String pass)
    {

        NetworkManager.with(context)
                .madarshoClient()
                .Login("password", mail, pass, GetClientId(), GetClientSecret())
                .enqueue(new Callback<LoginResponse>() {
                    @Override
                    public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                        if (response.isSuccessful())
                        {
                            MyAppSeeHelper.Login(mail);
                            SecurityService.getInstance().SetAccessToken(context, response.body().access_token);
                            SecurityService.getInstance().SetRefreshToken(context, response.body().refresh_token);
                            remoteDataReceiver.OnSuccess(response.body());
                        }
                        else
                        {
                            // The parsed error body goes only to analytics; the receiver gets just
                            // the HTTP status, e.g. "login failed - 401".
                            MyAppSeeHelper.FailedLogin(mail, ErrorUtils.parseError(response).message());
                            remoteDataReceiver.OnFailure(null,"login failed - " + response.code());
                        }
                    }

                    @Override
                    public void onFailure(Call<LoginResponse> call, Throwable t) {
                        MyAppSeeHelper.FailedLogin(mail, t.getMessage());
                        remoteDataReceiver.OnFailure(null,"login failed - " + t.getMessage());
                    }
                });
    }

    /**
     * Sends the verification code. Because the body type is Void, success passes a null body on to
     * the receiver.
     */
    public void Verify(final Context context, final IRemoteDataReceiver remoteDataReceiver, String verificationCode) {

        NetworkManager.with(context)
                .madarshoClient()
                .Verify(verificationCode).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if(response.isSuccessful())
                {
                    remoteDataReceiver.OnSuccess(response.body());
                }
                else
                {
                    // the error body is read as the failure message, stripped of JSON array brackets and quotes
                    StringBuilder sb = new StringBuilder();
                    try {
                        // Any exception while opening or reading the error body is only printed;
                        // the message is then built from whatever lines were read, which may be
                        // none.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(response.errorBody().byteStream()));

                        String line;

                        try {
                            while ((line = reader.readLine()) != null) {
                                sb.append(line);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Lines are joined without separators; for example, an error body ["Code is
                    // invalid"] becomes Code is invalid.
                    String errorMessage = sb.toString().replace("[","").replace("]","").replace("\"","");
                    // Retrofit returns a null body for unsuccessful responses, so the receiver
                    // gets null data here, as in the other failure paths.
                    remoteDataReceiver.OnFailure(response.body(),errorMessage);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                remoteDataReceiver.OnFailure(null,t.getMessage());
            }
        });
    }

}
