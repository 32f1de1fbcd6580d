/*
 * Declares the backend's endpoints as Retrofit calls. Reads are GETs with query parameters, and
 * registration and counters are form-encoded POSTs. Each returns a Call that the caller must
 * enqueue or execute.
 */
package unnamed;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The app's backend, as a Retrofit service. SplashActivity creates it from its own client;
 * the other screens get it through ViewModelStoreProvider.
 */
public interface ApiViewModel {
    /**
     * Sends the device's token, type, id, vendor and version as form fields.
     */
    @FormUrlEncoded
    @POST("register")
    Call<SettingsResponse> register(@Field("token") String token, @Field("type") int type, @Field("android_id") String androidId,
                                    @Field("vendor") String vendor, @Field("version") String version);

    @GET("categories")
    Call<CategoryResponse> getCategories(@Query("limit") String limit);

    @GET("videos")
    Call<VideoResponse> getVideos(@Query("page") String page, @Query("category") String category);

    @GET("templates")
    Call<VideoResponse> getTemplates(@Query("android_id") String androidId);

    @GET("search")
    Call<VideoResponse> searchVideos(@Query("q") String query, @Query("page") String page);

    @FormUrlEncoded
    @POST("view")
    Call<Object> addView(@Field("video_id") String videoId);

    @FormUrlEncoded
    @POST("download")
    Call<Object> addDownload(@Field("video_id") String videoId);

    @FormUrlEncoded
    @POST("ids")
    Call<Object> postVideoIds(@Field("ids") String ids, @Field("android_id") String androidId);

    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String url);
}
