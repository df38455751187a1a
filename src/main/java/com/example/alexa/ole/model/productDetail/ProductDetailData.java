package com.example.alexa.ole.model.productDetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Detalle de un producto: descripcion HTML y sus SKU.
 */
public class ProductDetailData {

    @SerializedName("content")
    @Expose
    private String content;
    @SerializedName("skus")
    @Expose
    private List<ProductSku> skus = null;

    /**
     * No args constructor for use in serialization
     *
     */
    public ProductDetailData() {
    }

    public String getContent() {
        return content;
    }

    public List<ProductSku> getSkus() {
        return skus;
    }

}
