/*
 * One coupon as Gson reads it. Several fields use Java names that differ from their JSON keys, so
 * renaming a field leaves parsing unchanged, but editing a SerializedName value does not.
 */
package com.example.alexa.ole.model.coupon;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Un cupon del usuario.
 */
public class CouponList {

    @SerializedName("couponUserId")
    @Expose
    private String couponUserId;
    /**
     * The JSON key "name" maps to couponName; in the same way minimum, start and end map to
     * minLimit, startTime and endTime.
     */
    @SerializedName("name")
    @Expose
    private String couponName;
    /**
     * Amounts and dates stay the strings the server sends; nothing here parses or compares them.
     */
    @SerializedName("amount")
    @Expose
    private String amount;
    @SerializedName("minimum")
    @Expose
    private String minLimit;
    @SerializedName("start")
    @Expose
    private String startTime;
    @SerializedName("end")
    @Expose
    private String endTime;

    /**
     * No args constructor for use in serialization
     *
     */
    public CouponList() {
    }

    public String getCouponUserId() {
        return couponUserId;
    }

    public String getCouponName() {
        return couponName;
    }

    public String getAmount() {
        return amount;
    }

    public String getMinLimit() {
        return minLimit;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

}
