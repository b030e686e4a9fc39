package com.quavidor.musicstore.pojo;

import java.util.ArrayList;

/**
 * One paid order. The lists are typed, since callers cast their elements to
 * GetpaymentlogAlbumPojo and GetpaymentlogSongMp3Pojo.
 */
public class GetPaymentlogDataPojo {

    private String order_no;
    private String coupon_id;
    private String paid_price;
    private String order_price;
    private String payment_gateway;
    private String currency;
    private String transaction_date;
    private ArrayList<GetpaymentlogAlbumPojo> albums;
    private ArrayList<GetpaymentlogAlbumPojo> albums_hd;
    private ArrayList<GetpaymentlogSongMp3Pojo> song_mp3;
    private ArrayList<GetpaymentlogSongMp3Pojo> song_hd;

    /**
     * @return The order_no
     */
    public String getOrder_no() {
        return order_no;
    }

    /**
     * @return The coupon_id
     */
    public String getCoupon_id() {
        return coupon_id;
    }

    /**
     * @return The paid_price
     */
    public String getPaid_price() {
        return paid_price;
    }

    /**
     * @return The order_price
     */
    public String getOrder_price() {
        return order_price;
    }

    /**
     * @return The payment_gateway
     */
    public String getPayment_gateway() {
        return payment_gateway;
    }

    /**
     * @return The currency
     */
    public String getCurrency() {
        return currency;
    }

    /**
     * @return The transaction_date
     */
    public String getTransaction_date() {
        return transaction_date;
    }

    /**
     * @return The albums
     */
    public ArrayList<GetpaymentlogAlbumPojo> getAlbums() {
        return albums;
    }

    /**
     * @return The albums_hd
     */
    public ArrayList<GetpaymentlogAlbumPojo> getAlbums_hd() {
        return albums_hd;
    }

    /**
     * @return The song_mp3
     */
    public ArrayList<GetpaymentlogSongMp3Pojo> getSong_mp3() {
        return song_mp3;
    }

    /**
     * @return The song_hd
     */
    public ArrayList<GetpaymentlogSongMp3Pojo> getSong_hd() {
        return song_hd;
    }

}
