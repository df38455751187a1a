package com.example.alexa.ole.model.coupon;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Los cupones llegan bajo "list".
 */
public class CouponData {

    @SerializedName("list")
    @Expose
    private List<CouponList> list = null;

    /**
     * No args constructor for use in serialization
     *
     */
    public CouponData() {
    }

    public List<CouponList> getList() {
        return list;
    }

}
