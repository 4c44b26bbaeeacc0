/*
 * Retrofit endpoints for content: home data per tab, content per category, authors and their
 * works, lookups by id or title, Q&A categories, tutorials, feedback and a weekly tip. Several
 * calls exist under both api/... and api/v2/..., with the same parameters and return types, and
 * differ only in the server path.
 */
package android.padidar.madarsho.Network;

import android.padidar.madarsho.Dtos.CategoryFromTabId;
import android.padidar.madarsho.Dtos.FeedbackDto;
import android.padidar.madarsho.Dtos.Feedbacks;
import android.padidar.madarsho.Dtos.MadarshoAuthorWorks;
import android.padidar.madarsho.Dtos.MadarshoChanges;
import android.padidar.madarsho.Dtos.MadarshoData;
import android.padidar.madarsho.Dtos.MadarshoDataEmpty;
import android.padidar.madarsho.Dtos.MegaItemsFromIdsOrTitles;
import android.padidar.madarsho.Dtos.QnaCategoryDto;
import android.padidar.madarsho.Dtos.SubDtos.Author;
import android.padidar.madarsho.Dtos.SubDtos.MadarshoContentFromCategoryId;
import android.padidar.madarsho.Dtos.TutorialsDto;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ContentClient {
    /**
     * This takes the same query and returns the same type as GetMadarshoDataV2 below.
     */
    @GET("api/madarsho/data")
    @Headers({"Content-Type:application/json"})
    Call<MadarshoData> GetMadarshoData(@Query("wantedTabId") long wantedTabId);

    @GET("api/v2/madarsho/data")
    @Headers({"Content-Type:application/json"})
    Call<MadarshoData> GetMadarshoDataV2(@Query("wantedTabId") long wantedTabId);

    /**
     * This call and its tebyan variant take no parameters and return MadarshoDataEmpty rather than
     * MadarshoData.
     */
    @GET("api/madarsho/data/empty")
    @Headers({"Content-Type:application/json"})
    Call<MadarshoDataEmpty> GetMadarshoDataEmpty();

    @GET("api/madarsho/data/empty/tebyan")
    @Headers({"Content-Type:application/json"})
    Call<MadarshoDataEmpty> GetMadarshoDataEmptyTebyan();

    @GET("api/madarsho/data/changes")
    @Headers({"Content-Type:application/json"})
    Call<MadarshoChanges> GetChanges();

    /**
     * All four category calls send the same three query values and return
     * MadarshoContentFromCategoryId; they differ only in path.
     */
    @GET("api/madarsho/data/category")
    @Headers({"Content-Type:application/json"})
    Call<MadarshoContentFromCategoryId> GetRandomContentFromCategoryId(@Query("categoryId") long categoryId, @Query("lastLoadedContentId") long lastLoadedContentId, @Query("count") int count);

    @GET("api/v2/madarsho/data/category")
    @Headers({"Content-Type:application/json"})
    Call<MadarshoContentFromCategoryId> GetRandomContentFromCategoryIdV2(@Query("categoryId") long categoryId, @Query("lastLoadedContentId") long lastLoadedContentId, @Query("count") int count);

    @GET("api/madarsho/data/category/notRandom")
    @Headers({"Content-Type:application/json"})
    Call<MadarshoContentFromCategoryId> GetContentFromCategoryId(@Query("categoryId") long categoryId, @Query("lastLoadedContentId") long lastLoadedContentId, @Query("count") int count);

    @GET("api/v2/madarsho/data/category/notRandom")
    @Headers({"Content-Type:application/json"})
    Call<MadarshoContentFromCategoryId> GetContentFromCategoryIdV2(@Query("categoryId") long categoryId, @Query("lastLoadedContentId") long lastLoadedContentId, @Query("count") int count);

    /**
     * authorId is a boxed Long, and Retrofit rejects a null path value when the call is built.
     * GetAuthor below has the same requirement.
     */
    @GET("api/madarsho/data/getAuthorWorks/{authorId}")
    @Headers({"Content-Type:application/json"})
    Call<MadarshoAuthorWorks> GetAuthorWorks(@Path("authorId") Long authorId);


    @GET("api/madarsho/data/getAuthor/{authorId}")
    @Headers({"Content-Type:application/json"})
    Call<Author> GetAuthor(@Path("authorId") Long authorId);

    /**
     * The body is read as a plain String rather than a DTO.
     */
    @GET("api/madarsho/data/today")
    @Headers({"Content-Type:application/json"})
    Call<String> GetToday();

    @GET("api/madarsho/data/categoryfromtab")
    @Headers({"Content-Type:application/json"})
    Call<CategoryFromTabId> GetCategoryFromTabId(@Query("tabId") long tabId);

    /**
     * The id list is serialized as the request body. GetContentFromTitles does the same with
     * titles, and both return MegaItemsFromIdsOrTitles.
     */
    @POST("api/madarsho/data/fromid")
    @Headers({"Content-Type:application/json"})
    Call<MegaItemsFromIdsOrTitles> GetContentFromIds(@Body ArrayList<Long> contentIds);

    @POST("api/madarsho/data/fromtitle")
    @Headers({"Content-Type:application/json"})
    Call<MegaItemsFromIdsOrTitles> GetContentFromTitles(@Body ArrayList<String> contentTitles);

    /**
     * A leading slash resolves against the host root, dropping any path in the base URL. This call
     * sends an API_KEY header instead of Content-Type.
     */
    @GET("/api/qna/all2")
    @Headers({"API_KEY: !-Anon-!"})
    Call<QnaCategoryDto> getAllCategories2();

    /**
     * This path is also rooted at the host because of its leading slash.
     */
    @GET("/api/tutorials/all")
    @Headers({"Content-Type:application/json"})
    Call<TutorialsDto> getTutorials();

    /**
     * postFeedback expects no body back, while the two calls below return Feedbacks for the given
     * fcmToken.
     */
    @POST("api/fb")
    @Headers({"Content-Type:application/json"})
    Call<Void> postFeedback(@Body FeedbackDto feedbackDto);

    @GET("api/fb")
    @Headers({"Content-Type:application/json"})
    Call<Feedbacks> getFeedbacks(@Query("fcmToken")String token);

    /**
     * This POST carries its parameters in the query string and has no body.
     */
    @POST("api/fb/remove")
    @Headers({"Content-Type:application/json"})
    Call<Feedbacks> removeFeedback(@Query("Id")int id, @Query("fcmToken")String token);

    /**
     * week is sent as a query value, and the tip comes back as a String.
     */
    @GET("api/husband/tip")
    @Headers({"Content-Type:application/json"})
    Call<String> getHusbandWeek(@Query("week")int week);

}
