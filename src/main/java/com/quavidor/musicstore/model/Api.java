/*
 * Declares the app's REST calls for Retrofit 1, which builds an implementation from these
 * annotations at runtime. Every method returns void and runs asynchronously, and the parsed
 * response body or a failure arrives through the Callback passed as its last argument. @GET
 * methods send their @Query values in the URL, and @FormUrlEncoded @POST methods send their @Field
 * values as a form body. @Header("SRGM_AUTH") carries the caller's token. Paths are relative to
 * the endpoint given to ServiceGenerator.createService, and several methods share one path,
 * differing only in the fields they send.
 */
package com.quavidor.musicstore.model;

import com.quavidor.musicstore.pojo.AddToCartPojo;
import com.quavidor.musicstore.pojo.AnalyticsBasePojo;
import com.quavidor.musicstore.pojo.AppConfigPojo;
import com.quavidor.musicstore.pojo.ApplyCouponPojo;
import com.quavidor.musicstore.pojo.AvailOfferPojo;
import com.quavidor.musicstore.pojo.BasePojo;
import com.quavidor.musicstore.pojo.CartPojo;
import com.quavidor.musicstore.pojo.DownloadManagerPojo;
import com.quavidor.musicstore.pojo.DownloadSongsPojo;
import com.quavidor.musicstore.pojo.ForgotPasswordMailPojo;
import com.quavidor.musicstore.pojo.ForgotPasswordPojo;
import com.quavidor.musicstore.pojo.GetSatePojo;
import com.quavidor.musicstore.pojo.GetpaymentlogPojo;
import com.quavidor.musicstore.pojo.GlobalSearchAutoSuggestsDataPojo;
import com.quavidor.musicstore.pojo.HomeDataPojo;
import com.quavidor.musicstore.pojo.LanguageBasePojo;
import com.quavidor.musicstore.pojo.LogInPojo;
import com.quavidor.musicstore.pojo.LogOutPojo;
import com.quavidor.musicstore.pojo.Mp3HindiAlbumDetailPojo;
import com.quavidor.musicstore.pojo.Mp3HindiAlbumPojo;
import com.quavidor.musicstore.pojo.NotificationPojo;
import com.quavidor.musicstore.pojo.PaymentPojo;
import com.quavidor.musicstore.pojo.ProfilePojo;
import com.quavidor.musicstore.pojo.RecommendationsAlbumPojo;
import com.quavidor.musicstore.pojo.RecommendationsPojo;
import com.quavidor.musicstore.pojo.RemoveCartPojo;
import com.quavidor.musicstore.pojo.ResetPasswordPojo;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * Request keys come from the annotation strings, not from the Java parameter names. Renaming a
 * parameter changes nothing on the wire, but editing an annotation string changes the request, and
 * several methods below differ on exactly this.
 */
public interface Api {

    /**
     * LogInPojo Api are declared here
     */
    @FormUrlEncoded
    @POST("/login")
    void postLoginEmail(@Field("guest_id") String guestId, @Field("email") String email, @Field("password") String password,@Field("action") String action, Callback<LogInPojo> LogInCallBack);

    /**
     * Registration uses the same /login path as postLoginEmail and adds name and mobile. The
     * request itself tells the two apart only by these extra fields and the action string the
     * caller passes.
     */
    @FormUrlEncoded
    @POST("/login")
    void postRegister(@Field("guest_id") String guestId, @Field("name") String name, @Field("email") String email, @Field("mobile") String mobile, @Field("password") String password, @Field("action") String action, Callback<LogInPojo> LogInCallBack);

    /**
     * Sends the same four fields as postLoginSocialMedia, but its parameters run social_id,
     * access_token, access_source, action, while that method starts with access_source. Callers
     * must match each signature by position, or the values land under the wrong keys.
     */
    @FormUrlEncoded
    @POST("/login")
    void postFirebaseLogin(@Field("social_id") String social_id, @Field("access_token") String access_token, @Field("access_source") String access_source, @Field("action") String action, Callback<LogInPojo> LogInCallBack);

    /**
     * Neither token-based login sends guest_id, unlike the email and mobile logins.
     */
    @FormUrlEncoded
    @POST("/login")
    void postLoginSocialMedia(@Field("access_source") String access_source, @Field("access_token") String access_token, @Field("social_id") String social_id, @Field("action") String action, Callback<LogInPojo> LogInCallBack);

    /**
     * Logs in by mobile number alone, with no password or token field, alongside the guest id and
     * the source named in access_source.
     */
    @FormUrlEncoded
    @POST("/login")
    void postLoginFacebookAccountKit(@Field("guest_id") String guestId, @Field("mobile") String mobile, @Field("access_source") String access_source, @Field("action") String action, Callback<LogInPojo> LogInCallBack);

    /**
     * Shares /forgotpassword with postResetPassword. This call sends only the email, while the
     * reset also sends listener_id and the new password.
     */
    @FormUrlEncoded
    @POST("/forgotpassword")
    void postForgotPassword(@Field("guest_id") String guestId, @Field("email") String email, @Field("action") String action, Callback<ForgotPasswordPojo> LogInCallBack);

    /**
     * HomePojo Api are declared here
     */
    @GET("/home")
    void getCategoryList(@Query("song_type") String declaredType, @Query("banner_type") String bannerType, @Query("c_type") String itemType, Callback<HomeDataPojo> homeCallBack);

    /**
     * The bannerType argument goes out under the query key grid, not banner_type as in
     * getCategoryList, so the request is GET /home?song_type=x&grid=y.
     */
    @GET("/home")
    void GetHomeData(@Query("song_type") String declaredType, @Query("grid") String bannerType, Callback<HomeDataPojo> homeCallBack);

    /**
     * Reset Password API are declared here
     */
    @FormUrlEncoded
    @POST("/forgotpassword")
    void postResetPassword(@Field("guest_id") String guestId, @Field("email") String email, @Field("listener_id") String listener_id, @Field("password") String password, @Field("action") String action, Callback<ResetPasswordPojo> resetPasswordCallBack);

    /**
     * ProfilePojo Api are declared here
     */
    @GET("/getprofile")
    void getProfileData(@Header("SRGM_AUTH") String srgmAuth, @Query("login_from") String loginType, Callback<ProfilePojo> profileCallBack);

    /**
     * DownloadSongsPojo Api are declared here
     */
    @GET("/downloadsongs")
    void downloadSongs(@Header("SRGM_AUTH") String srgmAuth, @Query("order_no") String orderNo, @Query("d_id") String doId, Callback<DownloadSongsPojo> downloadsongsCallBack);

    /**
     * ForgotPasswordMailPojo Api are declared here
     */
    @FormUrlEncoded
    @POST("/forgotpassword_mail")
    void forgotPasswordMail(@Field("key") String key, Callback<ForgotPasswordMailPojo> forgotPasswordMailPojoCallback);

    /**
     * LogOutPojo Api are declared here
     */
    @GET("/logout")
    void logout(@Header("SRGM_AUTH") String srgmAuth, @Query("action") String type, @Query("listner_id") String listener_id, Callback<LogOutPojo> logOutCallBack);

    /**
     * DownloadManagerPojo Api are declared here
     */
    @GET("/download")
    void downloadAllItems(@Header("SRGM_AUTH") String srgmAuth, @Query("tab") String tab, @Query("start") String start, @Query("limit") String limit, Callback<DownloadManagerPojo> downloadManagerPojoCallback);

    /**
     * NotificationPojo Api are declared here
     */
    @GET("/notificationlist")
    void getNotificationList(@Header("SRGM_AUTH") String srgmAuth, @Query("device_id") String deviceTd, @Query("update_status") int updateStatus, Callback<NotificationPojo> notificationPojoCallback);

    /**
     * GlobalSearchAutoSuggestsDataPojo Api are declared here
     */
    @GET("/search")
    void globalSearch(@Query("type") String tab, @Query("query") String query, Callback<GlobalSearchAutoSuggestsDataPojo> globalSearchCallBack);

    /**
     * Language Api are declared here
     */
    @GET("/artist_language")
    void getArtisteLanguage(@Query("id") String id, Callback<LanguageBasePojo> artistLanguageCallBack);

    /**
     * Language Api are declared here
     */
    @GET("/language?tagg_type=bhajan")
    void getFilterLanguageList(Callback<LanguageBasePojo> filterLanguageCallBack);

    /**
     * Language Api are declared here
     */
    @GET("/getgeetmala")
    void getFilterGeetMalaList(Callback<LanguageBasePojo> filterGeetMalaCallBack);

    /**
     * SendRegistrationId Api are declared here
     */
    @GET("/getnotificationid")
    void sendRegistrationId(@Header("SRGM_AUTH") String srgmAuth, @Query("device_id") String deviceId, @Query("device_type") String deviceType, @Query("gcm_reg_id") String gcmId, Callback<BasePojo> baseCallBack);

    /**
     * Mp3AlbumList Api are declared here
     */
    @GET("/album")
    void getMp3HindiAlbumList(@Query("d_type") String type, @Query("start") String start, @Query("limit") String limit, Callback<Mp3HindiAlbumPojo> mp3AlbumListCallBack);

    /**
     * Mp3AlbumList Api are declared here
     */
    @GET("/album")
    void getRegionalMp3Album(@Query("c_type") String cType, @Query("d_type") String dType, @Query("lang") String lang, @Query("song_type") String songType, @Query("start") String start, @Query("limit") String limit, Callback<Mp3HindiAlbumPojo> mp3AlbumListCallBack);

    /**
     * Mp3AlbumDetails Api are declared here
     */
    @GET("/album")
    void getMp3HindiAlbumDetails(@Query("album_id") String albumId, Callback<Mp3HindiAlbumDetailPojo> mp3HindiAlbumDetailPojoCallBack);

    /**
     * Builds the same request as getMp3HindiAlbumDetails, GET /album with only album_id, and
     * parses it into the same type. The list methods reuse /album and differ by sending d_type,
     * start and limit instead.
     */
    @GET("/album")
    void getglobalAlbumDetails(@Query("album_id") String albumId, Callback<Mp3HindiAlbumDetailPojo> mp3HindiAlbumDetailPojoCallBack);

    /**
     * RecommendationsPojo Api are declared here
     */
    @GET("/recommendation")
    void recommendation(@Query("guest_id") String guestId, @Query("listener_id") String listenerId, @Query("c_type") String type, @Query("c_id") String docId, Callback<RecommendationsPojo> recommendationsPojoCallBack);

    /**
     * RecommendationsAlbumPojo Api are declared here
     */
    @GET("/recommendation")
    void recommendationAlbum(@Query("guest_id") String guestId, @Query("listener_id") String listenerId, @Query("c_type") String type, @Query("c_id") String docId, Callback<RecommendationsAlbumPojo> recommendationsAlbumPojoCallBack);

    /**
     * AvailOfferPojo Api are declared here
     */
    @GET("/offer")
    void getavailOffers(Callback<AvailOfferPojo> availOfferPojoCallBack);

    /**
     * getGeolocation Api are declared here
     */
    @GET("/getgeolocation")
    void getGeolocation(Callback<AppConfigPojo> geoLocationPojoCallBack);

    /**
     * App Config Api App Config are declared here
     */
    @GET("/appconfig")
    void getAppConfigDetails(Callback<AppConfigPojo> appConfigPojoCallBack);

    /**
     * Posts to /a on the main endpoint, while ApiAnalytics posts the same six fields to the root
     * of its own base URL. In both, the deviceType argument is sent as version and logtype as log.
     */
    @FormUrlEncoded
    @POST("/a")
    void postAnalytics(@Field("version") String deviceType, @Field("log") String logtype, @Field("method") String method, @Field("deviceId") String deviceId, @Field("listenerId") String listenerId, @Field("url") String url, Callback<AnalyticsBasePojo> analyticsCallBack);

    /**
     * Cart and Checkout
     * getState
     * setState
     * getPaymentDetails
     */
    @GET("/getstate")
    void getState(@Header("SRGM_AUTH") String srgmAuth, Callback<GetSatePojo> getStateCallback);


    /**
     * Changes the stored checkout state through a GET with state and order_id in the query, and
     * answers with the same GetSatePojo type that getState reads.
     */
    @GET("/setstate")
    void setState(@Header("SRGM_AUTH") String srgmAuth, @Query("state") String state, @Query("order_id") String order_id, Callback<GetSatePojo> getSetStateCallback);

    /**
     * Retrofit 1 turns each field value into text with toString, so a price_total of 199.5f is
     * sent as 199.5 and a coupon_status of 1 as 1. The userToken parameter still goes out as the
     * SRGM_AUTH header.
     */
    @FormUrlEncoded
    @POST("/getpaymentdetails")
    void getPaymentDetails(@Header("SRGM_AUTH") String userToken, @Field("order_no") String order_no, @Field("guest_id") String guest_id, @Field("listener_id") String listener_id, @Field("price_total") float price_total, @Field("price_paid") float price_paid, @Field("coupon_status") int coupon_status, @Field("coupon_code") String coupon_code, @Field("country_code") String countryCode, Callback<PaymentPojo> paymentPojoCallback);

    /**
     * Sends guest_id alongside the auth header. buyAgain answers with the same CartPojo type.
     */
    @GET("/getfromcart")
    void getCartData(@Header("SRGM_AUTH") String srgmAuth, @Query("guest_id") String guest_id, Callback<CartPojo> cartPojoCallback);

    /**
     * The item is named by cartval, the same key addToCartWithoutLogin sends, together with
     * guest_id.
     */
    @GET("/removefromcart")
    void removeCartData(@Header("SRGM_AUTH") String srgmAuth, @Query("cartval") String cartval, @Query("guest_id") String guest_id, Callback<RemoveCartPojo> removeCartPojoCallback);

    /**
     * Looks up one order's log by order_no, the same key that getPaymentDetails and downloadSongs
     * send.
     */
    @GET("/getpaymentlog")
    void getpaymentlog(@Header("SRGM_AUTH") String srgmAuth, @Query("order_no") String order_no, Callback<GetpaymentlogPojo> paymentlogPojoCallback);

    /**
     * Sends guest_id, listener_id and country_code with the coupon code, using the same
     * country_code key that getPaymentDetails posts.
     */
    @GET("/applycoupon")
    void applyCoupon(@Header("SRGM_AUTH") String header, @Query("coupon_code") String coupon_code, @Query("guest_id") String guestID, @Query("listener_id") String listener_Id, @Query("country_code") String countryCode, Callback<ApplyCouponPojo> couponPojoCallback);

    @GET("/addtocart")
    void addToCartWithoutLogin(@Header("SRGM_AUTH") String header, @Query("listener_id") String listener_id, @Query("cartval") String cartval, @Query("guest_id") String guest_id, @Query("recom_flag") String recom_flag, Callback<AddToCartPojo> addToCartPojoCallback);

    /**
     * Posts a single mobile field to /incentivization under the caller's token and parses only the
     * shared BasePojo reply.
     */
    @FormUrlEncoded
    @POST("/incentivization")
    void postmobileno(@Header("SRGM_AUTH") String header, @Field("mobile") String mobileNo, Callback<BasePojo> basePojoCallback);

    /**
     * Checks an email on /login with no guest_id or password, sending access_source and the
     * caller's action instead.
     */
    @FormUrlEncoded
    @POST("/login")
    void checkEmailExist(@Field("email") String email , @Field("action") String action, @Field("access_source") String access_source, Callback<LogInPojo> checkEmail);

    /**
     * Sends the postLoginEmail fields plus access_source and setpassword.
     */
    @FormUrlEncoded
    @POST("/login")
    void newUserLoginEmail(@Field("guest_id") String guestId, @Field("email") String email, @Field("password") String password,@Field("action") String action, @Field("access_source") String access_source, @Field("setpassword") String setpassword, Callback<LogInPojo> LogInCallBack);

    /**
     * Posts ctype and cid as a form under the token and parses the reply as CartPojo, the type
     * getCartData returns. Its callback parameter is named checkEmail but receives that cart.
     */
    @FormUrlEncoded
    @POST("/buyagaincart")
    void buyAgain(@Header("SRGM_AUTH") String header, @Field("ctype") String cType, @Field("cid") String cId, Callback<CartPojo> checkEmail);

}
