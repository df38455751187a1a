package com.example.alexa.ole.model.productDetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Un SKU de un producto.
 */
public class ProductSku {

    @SerializedName("skuId")
    @Expose
    private String skuId;

    /**
     * No args constructor for use in serialization
     *
     */
    public ProductSku() {
    }

    public String getSkuId() {
        return skuId;
    }

}
