/*
 * Declares the Retrofit endpoints of the app's own server, and Retrofit turns each method into an
 * HTTP Call that callers run with execute or enqueue. Paths beginning with a slash, such as the
 * token and register paths, resolve from the host root and drop any path part of the base URL,
 * while the others are appended to it. Form methods send their fields as a url-encoded body, Query
 * values go into the query string and Path values fill the braces in the path.
 */
package android.padidar.madarsho.Network;

import android.padidar.madarsho.Dtos.Constant;
import android.padidar.madarsho.Dtos.Device;
import android.padidar.madarsho.Dtos.FixedApplicationData;
import android.padidar.madarsho.Dtos.Location;
import android.padidar.madarsho.Dtos.PregnantWeekOverview;
import android.padidar.madarsho.Dtos.SubDtos.Content;
import android.padidar.madarsho.Dtos.TtcWeekOverview;
import android.padidar.madarsho.Dtos.User;
import android.padidar.madarsho.Dtos.UserChange;
import android.padidar.madarsho.Dtos.Videos;
import android.padidar.madarsho.ViewModels.LoginResponse;
import android.padidar.madarsho.ViewModels.WebsiteLoginViewModel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The app's own server (base_address): account, profile and tracker data. AuthorizationInterceptor
 * adds the bearer token to every call except the website login and the register paths.
 */
public interface MadarshoClient {
    // OAuth2 token endpoint; UnauthorizedInterceptor knows it by "/oauth2/Token".
    @FormUrlEncoded
    @POST("/oauth2/Token")
    Call<LoginResponse> Login(@Field("grant_type") String grantType, @Field("username") String username, @Field("password") String password, @Field("client_id") String clientId, @Field("client_secret") String clientSecret);

    /**
     * Uses the same token endpoint as Login, with the refresh token in place of username and
     * password; grant_type tells the server which OAuth2 flow is meant.
     */
    @FormUrlEncoded
    @POST("/oauth2/Token")
    Call<LoginResponse> RefreshLogin(@Field("grant_type") String grantType, @Field("refresh_token") String refreshToken, @Field("client_id") String clientId, @Field("client_secret") String clientSecret);

    // The response's Set-Cookie is kept for the web views.
    @POST("security/profile/login")
    Call<Void> WebsiteLogin(@Body WebsiteLoginViewModel body);

    /**
     * The app value rides in the query string beside the JSON User body.
     */
    @POST("/api/account/register")
    Call<Void> Register(@Body User user, @Query("app") String app);

    // 2xx when the mail or phone is already taken.
    @GET("api/account/exists")
    Call<Void> Exists(@Query("username") String mailOrPhone);

    /**
     * Takes no parameters, so the account can only be known from the bearer token.
     */
    @GET("api/account/info")
    Call<User> Info();

    /**
     * The code goes in the query string of a POST with no body.
     */
    @POST("api/account/verify")
    Call<Void> Verify(@Query("code") String code);

    @POST("api/account/resend")
    Call<Void> Resend();

    @POST("api/account/forgot/verify")
    Call<Void> VerifyForgot(@Query("phone") String phone, @Query("code") String code);

    /**
     * Unlike the other forgot calls, this one answers a JSON list of strings.
     */
    @POST("api/account/forgot")
    Call<ArrayList<String>> ForgotPassword(@Query("mail") String mail);

    @POST("api/account/forgot/phone")
    Call<Void> ForgotPasswordWithPhone(@Query("phone") String phone);

    @POST("api/account/update")
    Call<Void> UpdateProfile(@Body UserChange userChange);

    // The body of the two device calls is never read.
    @POST("api/account/device")
    Call<TtcWeekOverview> AddDevice(@Body Device device);

    /**
     * The device is named only by its MAC address, in the query string.
     */
    @POST("api/account/device/remove")
    Call<TtcWeekOverview> RemoveDevice(@Query("macAddress") String macAddress);

    @GET("api/data/constants")
    Call<Constant> Constants(@Query("app") String app);

    @GET("api/data/fixed")
    Call<FixedApplicationData> FixedApplicationData();

    /**
     * week fills the path segment and count goes in the query, e.g. week 12 and count 3 give
     * api/data/pregnant/12?count=3.
     */
    @GET("api/data/pregnant/{week}")
    Call<PregnantWeekOverview> PregnantWeekOverview(@Path("week") int week, @Query("count") int count);

    @GET("api/data/ttc/{phase}")
    Call<TtcWeekOverview> TtcWeekOverview(@Path("phase") int phase, @Query("count") int count);

    /**
     * Answers the same TtcWeekOverview type as the ttc call.
     */
    @GET("api/data/none/{phase}")
    Call<TtcWeekOverview> NoneWeekOverview(@Path("phase") int phase, @Query("count") int count);

    @GET("api/data/tips")
    Call<ArrayList<Content>> Tips();

    /**
     * isMale is an int, so the query carries a number rather than true or false.
     */
    @GET("api/data/videos")
    Call<Videos> GetVideos(@Query("count") int count, @Query("isMale") int isMale);

    @GET("api/data/provinces")
    Call<ArrayList<Location>> GetProvinces();

    @GET("api/data/cities")
    Call<ArrayList<Location>> GetCities(@Query("provinceId") long provinceId);
}
