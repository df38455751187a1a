/*
 * Gson reads the coupon list reply; unlike most replies here, it keeps status and msg but no
 * numeric code.
 */
package com.example.alexa.ole.model.coupon;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Respuesta de /api/coupon/list.
 */
public class Coupon {

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("msg")
    @Expose
    private String msg;
    /**
     * Null when the reply has no data; the coupons sit one level down, in CouponData's list.
     */
    @SerializedName("data")
    @Expose
    private CouponData data;

    /**
     * No args constructor for use in serialization
     *
     */
    public Coupon() {
    }

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public CouponData getData() {
        return data;
    }

}
