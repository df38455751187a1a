/*
 * Gson model of the product-detail reply: a code and a status wrapping ProductDetailData with the
 * HTML description and the SKUs.
 */
package com.example.alexa.ole.model.productDetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Respuesta de /api/goods_spu/get.
 */
public class ProductDetail {

    @SerializedName("code")
    @Expose
    private long code;
    @SerializedName("status")
    @Expose
    private String status;
    /**
     * Null when the reply carries no data object, so check it before reading content or skus.
     */
    @SerializedName("data")
    @Expose
    private ProductDetailData data;

    /**
     * No args constructor for use in serialization
     *
     */
    public ProductDetail() {
    }

    public long getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public ProductDetailData getData() {
        return data;
    }

}
