/*
 * Builds Retrofit 1 REST proxies for the backend and declares every endpoint the app calls in the
 * nested ApiService interface. A lazily created singleton owns one apiService field. Each getApi
 * or getApiWithoutJson call rebuilds a RestAdapter for the given Context and overwrites that field
 * before returning it. The adapter's interceptor stamps each outgoing request with the user's
 * email and access token read from shared preferences, and the JSON variant also sets
 * Content-Type. Endpoint methods are asynchronous: each takes a Callback as its last argument and
 * returns void.
 */
package com.renladex.api;

import android.content.Context;

import com.renladex.response.model.App;
import com.renladex.response.model.AppDetails;
import com.renladex.response.model.AppShort;
import com.renladex.response.model.FlagPostReason;
import com.renladex.response.model.Image;
import com.renladex.response.model.Person;
import com.renladex.response.model.Post;
import com.renladex.response.model.PostComment;
import com.renladex.response.model.PostEvent;
import com.renladex.response.model.Profile;
import com.renladex.response.model.Setting;
import com.renladex.response.model.VersionInfo;
import com.renladex.response.model.WebLink;
import com.renladex.response.model.MirivelResponse;
import com.renladex.response.model.MirivelResponseWithData;
import com.mirivel.appdiscovery.helper.SharedPreferenceHelper;

import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;

/**
 * Apart from the last built proxy it holds no state; configuration comes from the Context passed
 * to the getters and from the api.endpoint system property.
 */
public class ApiClient {

    /**
     * Overwritten on every getApi or getApiWithoutJson call, so it reflects whichever variant and
     * Context were built last.
     */
    private ApiService apiService;
    private static ApiClient uniqueInstance;

    /**
     * Synchronized lazy creation means concurrent first calls still produce one instance; that
     * instance has no proxy until a getter runs.
     */
    public static synchronized ApiClient getInstance() {
        if (uniqueInstance == null) {
            uniqueInstance = new ApiClient();
        }
        return uniqueInstance;
    }

    /**
     * Builds a RestAdapter whose interceptor adds the JSON Content-Type along with the auth
     * headers.
     */
    private void buildApiService(final Context curr_context) {
        // Request Interceptor

        RequestInterceptor requestInterceptor = new RequestInterceptor() {

            // Runs once per request, not once per build, so a token stored after the proxy was
            // built is still sent on the next call.
            @Override
            public void intercept(RequestInterceptor.RequestFacade request) {

                // Missing keys fall back to empty strings, so the headers are still sent, with
                // empty values, before anyone has logged in.
                String userEmail = SharedPreferenceHelper.getSharedPreferenceString(curr_context, "userEmail", "");
                String accessToken = SharedPreferenceHelper.getSharedPreferenceString(curr_context, "userToken", "");

                request.addHeader("Email-Id", userEmail);
                request.addHeader("Access-Token", accessToken);
                // Added to every request, including GETs that carry no body.
                request.addHeader("Content-Type", "Application/json");
            }
        };

        // BASIC keeps the Access-Token header out of the logs
        RestAdapter adapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setRequestInterceptor(requestInterceptor)
                .setEndpoint(System.getProperty("api.endpoint", "https://api-host.example/")).build();

        // The proxy maps each ApiService method to an HTTP call on the endpoint from the
        // api.endpoint system property, or on the built-in default when that property is unset.
        apiService = adapter.create(ApiService.class);

    }


    /**
     * Rebuilds the adapter on each call instead of caching it; the interceptor captures the
     * Context and keeps it for as long as the returned proxy is used.
     */
    public ApiService getApi(Context curr_context) {

        // Covers a call made before getInstance; getInstance then creates the singleton.
        if (uniqueInstance == null) {
            getInstance();
        }

        uniqueInstance.buildApiService(curr_context);

        return apiService;

    }


    /**
     * The same as buildApiService, but without the Content-Type header, so Retrofit's own content type
     * for the body is not overridden.
     */
    private void buildApiServiceWithoutJson(final Context curr_context) {
        // Request Interceptor

        RequestInterceptor requestInterceptor = new RequestInterceptor() {

            // Reads the email and token anew on each request, exactly as the JSON interceptor
            // does.
            @Override
            public void intercept(RequestInterceptor.RequestFacade request) {

                String userEmail = SharedPreferenceHelper.getSharedPreferenceString(curr_context, "userEmail", "");
                String accessToken = SharedPreferenceHelper.getSharedPreferenceString(curr_context, "userToken", "");

                request.addHeader("Email-Id", userEmail);
                request.addHeader("Access-Token", accessToken);
            }
        };

        // BASIC keeps the Access-Token header out of the logs
        RestAdapter adapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setRequestInterceptor(requestInterceptor)
                .setEndpoint(System.getProperty("api.endpoint", "https://api-host.example/")).build();

        apiService = adapter.create(ApiService.class);
    }

    /**
     * Like getApi, this replaces the shared proxy, so the next getApi call builds a fresh JSON
     * proxy again.
     */
    public ApiService getApiWithoutJson(Context curr_context) {

        if (uniqueInstance == null) {
            getInstance();
        }

        uniqueInstance.buildApiServiceWithoutJson(curr_context);

        return apiService;

    }


    /**
     * Retrofit 1 turns each annotated method into a request. Path values are substituted into the
     * URL, Query and QueryMap entries are appended as query parameters, and a Body is serialized
     * by the adapter's converter; results arrive through the Callback.
     */
    public interface ApiService {


        @POST("/fetchanduploadimage")
        void submitImage(@Body Image img, Callback<MirivelResponseWithData<Image>> callback);

        @POST("/sociallogin")
        void socialLogin(@Body Person person, Callback<MirivelResponseWithData<Person>> callback);

        /**
         * The fields list is fixed in the path; for personId 42 the request goes to
         * /person/42/info with that same fields query.
         */
        @GET("/person/{personId}/info?fields=firstName,lastName,currentCity,id,image,meFollowing,followMapId")
        void getPersonInfo(@Path("personId") long personId, Callback<MirivelResponseWithData<Person>> callback);

        @PUT("/person")
        void update_person(@Body Person person, Callback<MirivelResponse> callback);

        @GET("/profile")
        void getProfile(Callback<MirivelResponseWithData<Profile>> callback);

        /**
         * Each map entry becomes a query parameter; a map from Retrofit_Request.get_MyApps(0, 20)
         * adds offset=0 and num=20.
         */
        @GET("/person/{personId}/apps")
        void getUserApps(@Path("personId") long personId, @QueryMap Map<String, String> options, Callback<MirivelResponseWithData<List<App>>> callback);

        @POST("/profile")
        void createProfile(@Body Profile profile, Callback<MirivelResponse> callback);

        /**
         * createPost travels as a query parameter next to the Profile body.
         */
        @PUT("/profile")
        void updateProfile(@Query("createPost") boolean createPost, @Body Profile profile, Callback<MirivelResponse> callback);

        //app search
        @GET("/search?criteria=appId&fields=appId,name,developerInfo,lastUpdated,creationDate,appLastUpdated,appCategory,familyCategory,ratingDetails,editorChoice,promoVideo,appLogoURL,screenshotThumbnails,screenshotImages,description,whatsNew,appSize,numDownloads,currentVersion,requiresAndroidVersion,contentRating,inAppPurchases")
        void getAppDetails(@Query("q") String query, @Query("offset") int offset, @Query("num") int limit, Callback<MirivelResponseWithData<List<AppDetails>>> callback);

        /**
         * Takes the same q, offset and num as the appId search, but its fixed fields list is cut
         * to id, name and logo.
         */
        @GET("/search?fields=appId,name,appLogoURL")
        void searchApps(@Query("q") String query, @Query("offset") int offset, @Query("num") int limit, Callback<MirivelResponseWithData<List<AppDetails>>> callback);

        /**
         * Sends only q, offset and num; no fields or criteria are fixed in the path.
         */
        @GET("/extendedsearch")
        void searchAppExtended(@Query("q") String query, @Query("offset") int offset, @Query("num") int limit, Callback<MirivelResponseWithData<List<AppDetails>>> callback);

        @GET("/version")
        void getVersionInfo(Callback<MirivelResponseWithData<VersionInfo>> callback);


        //timeline
        @GET("/timeline")
        void get_timeline(@QueryMap Map<String, String> map, Callback<MirivelResponseWithData<List<PostEvent>>> callback);

        // followings
        @GET("/followings/{personId}")
        void getPersonFollowings(@Path("personId") long personId, @QueryMap Map<String, String> options, Callback<MirivelResponseWithData<List<Person>>> callback);

        // follow a user
        @GET("/follow/{personId}")
        void followPerson(@Path("personId") long personId, Callback<MirivelResponseWithData<Person>> callback);

        // unfollow a user
        @GET("/unfollow/{followMapId}")
        void unfollowPerson(@Path("followMapId") long followMapId, Callback<MirivelResponse> callback);

        /**
         * Paging comes through the options map, for example one built by
         * Retrofit_Request.get_Followers.
         */
        @GET("/followers/{personId}")
        void getPersonFollowers(@Path("personId") long personId, @QueryMap Map<String, String> options, Callback<MirivelResponseWithData<List<Person>>> callback);

        /**
         * Not tied to a person id; the options map alone carries the paging.
         */
        @GET("/youmayknow")
        void getYouMayKnow(@QueryMap Map<String, String> options, Callback<MirivelResponseWithData<List<Person>>> callback);

        @GET("/popular")
        void getPopularPeople(@QueryMap Map<String, String> options, Callback<MirivelResponseWithData<List<Person>>> callback);

        /**
         * The list body is sent as one JSON array of Person objects.
         */
        @POST("/followfirst")
        void followFirst(@Body List<Person> profileIds, Callback<MirivelResponse> callback);


        @GET("/person/{personId}/activities")
        void getUserActivities(@Path("personId") long personId, @QueryMap Map<String, String> options, Callback<MirivelResponseWithData<List<PostEvent>>> callback);

        @GET("/me/apps")
        void getMyApps(@QueryMap Map<String, String> options, Callback<MirivelResponseWithData<List<App>>> callback);

        @GET("/person/myactivities")
        void getMyActivities(@QueryMap Map<String, String> options, Callback<MirivelResponseWithData<List<PostEvent>>> callback);

        /**
         * Unlike the other list calls, offset and num are explicit int Query parameters instead of
         * a map.
         */
        @GET("/post/{postId}/comments")
        void getPostComments(@Path("postId") long postId, @Query("offset") int offset, @Query("num") int limit, Callback<MirivelResponseWithData<List<PostComment>>> callback);

        @GET("/post/{postId}/likers")
        void getPostLikers(@Path("postId") long postId, @QueryMap Map<String, String> options, Callback<MirivelResponseWithData<List<Person>>> callback);

        @GET("/post/{postId}")
        void getPost(@Path("postId") long postId, Callback<MirivelResponseWithData<Post>> callback);

        /**
         * The comment goes in the JSON body, and the path names the target post.
         */
        @POST("/post/{postId}/comment")
        void createPostComment(@Path("postId") long postId, @Body PostComment comment, Callback<MirivelResponse> callback);

        /**
         * Like and unlike are bodiless GETs keyed only by the post id in the path.
         */
        @GET("/post/{postId}/like")
        void likePost(@Path("postId") long postId, Callback<MirivelResponse> callback);

        @GET("/post/{postId}/unlike")
        void unlikePost(@Path("postId") long postId, Callback<MirivelResponse> callback);

        @GET("/me/notifications")
        void get_Notification(@QueryMap Map<String, String> options, Callback<MirivelResponseWithData<List<PostEvent>>> callback);

        @GET("/me/settings")
        void getSettings(Callback<MirivelResponseWithData<Setting>> callback);

        /**
         * Writes the same Setting shape that getSettings reads, using PUT instead of GET.
         */
        @PUT("/me/settings")
        void updateSettings(@Body Setting setting, Callback<MirivelResponse> callback);

        @PUT("/post/{postId}")
        void editPost(@Path("postId") long postId, @Body Post post, Callback<MirivelResponse> callback);

        /**
         * Takes two path values: for post 7 and reason 3 the request goes to /post/7/flagpost/3.
         */
        @GET("/post/{postId}/flagpost/{flagPostReasonId}")
        void flagPost(@Path("postId") long postId, @Path("flagPostReasonId") long flagPostReasonId, Callback<MirivelResponse> callback);

        @GET("/flagpostreasons")
        void getFlagPostReasons(Callback<MirivelResponseWithData<List<FlagPostReason>>> callback);

        @DELETE("/post/{postId}")
        void deletePost(@Path("postId") long postId, Callback<MirivelResponse> callback);

        /**
         * Retrofit URL-encodes the url query value, and forceScrape is sent as true or false.
         */
        @GET("/weblink")
        void getWebLink(@Query("url") String url, @Query("forceScrape") boolean forceScrape, Callback<MirivelResponseWithData<WebLink>> callback);

        @POST("/post")
        void createPost(@Body Post post, Callback<MirivelResponse> callback);

        /**
         * A Set body is serialized as a JSON array, the same as a List.
         */
        @POST("/removeapps")
        void removeApps(@Body Set<AppShort> apps, Callback<MirivelResponse> callback);

    }

}
