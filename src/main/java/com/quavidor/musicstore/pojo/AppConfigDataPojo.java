package com.quavidor.musicstore.pojo;

/**
 * The app configuration: the type codes, prices, links, limits and the message texts. The
 * geolocation reply fills only country, ip, state and city. The whole object is kept in the
 * preferences as JSON and read back from there.
 */
public class AppConfigDataPojo {

    private CTypePojo c_type;
    private DTypePojo d_type;
    private SongTypePojo song_type;
    private DevotionalConfigPojo dev_song;
    private AppVersionPojo app_version;
    private IndianStatesPojo indian_states;
    private String country;
    private String ip;
    private String state;
    private String city;
    private String country_code;
    private String country_name;
    private String state_name;
    private String currency;
    private String mp3_price;
    private String hp_price;
    private String analytics_log_url;
    /**
     * Preview stream address. The player appends "&isrc=...&id=..." to it.
     */
    private String stream_url;
    private String contact_us;
    private String about_us;
    private String terms_of_service;
    private String faq;
    private String privacy_policy;
    /**
     * Part of the address the payment page goes to when the payment went through.
     */
    private String success;
    /**
     * Part of the address the payment page goes to when the payment failed.
     */
    private String fail;
    /**
     * Preview length in seconds.
     */
    private int stream_time_second;
    private int album_song_limit;
    /**
     * In MB. A bigger download shows a size alert first.
     */
    private int max_download_size;
    private String app_version_msg;
    private String app_update_compulsorily_msg;
    private String artist_search;
    private String blank_email;
    private String blank_password;
    private String cancel_transaction_popup;
    private String common_payment_failed;
    private String confirm_password;
    private String coupon_offer;
    private String download_already;
    private String download_complete;
    private String download_initiated;
    private String download_manager;
    private String download_setting;
    private String forgotpassword1;
    private String internat_fail;
    private String max_download;
    private String new_password;
    private String password_reset_popup;
    private String payment_ssl_alert;
    private String profile_update_location;
    private String profile_update_name;
    private String remove_artist;
    private String resetpassword_text;
    private String server_error;
    private String short_length_password_popup;
    private String sign_required_download;
    private String signin_required;
    private String signout_popup;
    private String state_of_residence;
    private String valid_email;
    private String wrong_coupon;

    /**
     * @return The c_type
     */
    public CTypePojo getC_type() {
        return c_type;
    }

    /**
     * @return The d_type
     */
    public DTypePojo getD_type() {
        return d_type;
    }

    /**
     * @return The song_type
     */
    public SongTypePojo getSong_type() {
        return song_type;
    }

    /**
     * @return The dev_song
     */
    public DevotionalConfigPojo getDev_song() {
        return dev_song;
    }

    /**
     * @return The app_version
     */
    public AppVersionPojo getApp_version() {
        return app_version;
    }

    /**
     * @return The indian_states
     */
    public IndianStatesPojo getIndian_states() {
        return indian_states;
    }

    /**
     * @return The country
     */
    public String getCountry() {
        return country;
    }

    /**
     * @return The ip
     */
    public String getIp() {
        return ip;
    }

    /**
     * @return The state
     */
    public String getState() {
        return state;
    }

    /**
     * @return The city
     */
    public String getCity() {
        return city;
    }

    /**
     * @return The country_code
     */
    public String getCountry_code() {
        return country_code;
    }

    /**
     * @return The country_name
     */
    public String getCountry_name() {
        return country_name;
    }

    /**
     * @return The state_name
     */
    public String getState_name() {
        return state_name;
    }

    /**
     * @return The currency
     */
    public String getCurrency() {
        return currency;
    }

    /**
     * @return The mp3_price
     */
    public String getMp3_price() {
        return mp3_price;
    }

    /**
     * @return The hp_price
     */
    public String getHp_price() {
        return hp_price;
    }

    /**
     * @return The analytics_log_url
     */
    public String getAnalytics_log_url() {
        return analytics_log_url;
    }

    /**
     * @return The stream_url
     */
    public String getStream_url() {
        return stream_url;
    }

    /**
     * @return The contact_us
     */
    public String getContact_us() {
        return contact_us;
    }

    /**
     * @return The about_us
     */
    public String getAbout_us() {
        return about_us;
    }

    /**
     * @return The terms_of_service
     */
    public String getTerms_of_service() {
        return terms_of_service;
    }

    /**
     * @return The faq
     */
    public String getFaq() {
        return faq;
    }

    /**
     * @return The privacy_policy
     */
    public String getPrivacy_policy() {
        return privacy_policy;
    }

    /**
     * @return The success
     */
    public String getSuccess() {
        return success;
    }

    /**
     * @return The fail
     */
    public String getFail() {
        return fail;
    }

    /**
     * @return The stream_time_second
     */
    public int getStream_time_second() {
        return stream_time_second;
    }

    /**
     * @return The album_song_limit
     */
    public int getAlbum_song_limit() {
        return album_song_limit;
    }

    /**
     * @return The max_download_size
     */
    public int getMax_download_size() {
        return max_download_size;
    }

    /**
     * @return The app_version_msg
     */
    public String getApp_version_msg() {
        return app_version_msg;
    }

    /**
     * @return The app_update_compulsorily_msg
     */
    public String getApp_update_compulsorily_msg() {
        return app_update_compulsorily_msg;
    }

    /**
     * @return The artist_search
     */
    public String getArtist_search() {
        return artist_search;
    }

    /**
     * @return The blank_email
     */
    public String getBlank_email() {
        return blank_email;
    }

    /**
     * @return The blank_password
     */
    public String getBlank_password() {
        return blank_password;
    }

    /**
     * @return The cancel_transaction_popup
     */
    public String getCancel_transaction_popup() {
        return cancel_transaction_popup;
    }

    /**
     * @return The common_payment_failed
     */
    public String getCommon_payment_failed() {
        return common_payment_failed;
    }

    /**
     * @return The confirm_password
     */
    public String getConfirm_password() {
        return confirm_password;
    }

    /**
     * @return The coupon_offer
     */
    public String getCoupon_offer() {
        return coupon_offer;
    }

    /**
     * @return The download_already
     */
    public String getDownload_already() {
        return download_already;
    }

    /**
     * @return The download_complete
     */
    public String getDownload_complete() {
        return download_complete;
    }

    /**
     * @return The download_initiated
     */
    public String getDownload_initiated() {
        return download_initiated;
    }

    /**
     * @return The download_manager
     */
    public String getDownload_manager() {
        return download_manager;
    }

    /**
     * @return The download_setting
     */
    public String getDownload_setting() {
        return download_setting;
    }

    /**
     * @return The forgotpassword1
     */
    public String getForgotpassword1() {
        return forgotpassword1;
    }

    /**
     * @return The internat_fail
     */
    public String getInternat_fail() {
        return internat_fail;
    }

    /**
     * @return The max_download
     */
    public String getMax_download() {
        return max_download;
    }

    /**
     * @return The new_password
     */
    public String getNew_password() {
        return new_password;
    }

    /**
     * @return The password_reset_popup
     */
    public String getPassword_reset_popup() {
        return password_reset_popup;
    }

    /**
     * @return The payment_ssl_alert
     */
    public String getPayment_ssl_alert() {
        return payment_ssl_alert;
    }

    /**
     * @return The profile_update_location
     */
    public String getProfile_update_location() {
        return profile_update_location;
    }

    /**
     * @return The profile_update_name
     */
    public String getProfile_update_name() {
        return profile_update_name;
    }

    /**
     * @return The remove_artist
     */
    public String getRemove_artist() {
        return remove_artist;
    }

    /**
     * @return The resetpassword_text
     */
    public String getResetpassword_text() {
        return resetpassword_text;
    }

    /**
     * @return The server_error
     */
    public String getServer_error() {
        return server_error;
    }

    /**
     * @return The short_length_password_popup
     */
    public String getShort_length_password_popup() {
        return short_length_password_popup;
    }

    /**
     * @return The sign_required_download
     */
    public String getSign_required_download() {
        return sign_required_download;
    }

    /**
     * @return The signin_required
     */
    public String getSignin_required() {
        return signin_required;
    }

    /**
     * @return The signout_popup
     */
    public String getSignout_popup() {
        return signout_popup;
    }

    /**
     * @return The state_of_residence
     */
    public String getState_of_residence() {
        return state_of_residence;
    }

    /**
     * @return The valid_email
     */
    public String getValid_email() {
        return valid_email;
    }

    /**
     * @return The wrong_coupon
     */
    public String getWrong_coupon() {
        return wrong_coupon;
    }

}
