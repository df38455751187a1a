package com.example.alexa.ole.model.categoryDetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Un producto de la lista de una categoria. Los precios son cadenas tal como llegan.
 */
public class DetailListCD {

    @SerializedName("spuId")
    @Expose
    private String spuId;
    @SerializedName("spuName")
    @Expose
    private String spuName;
    @SerializedName("cover")
    @Expose
    private String cover;
    @SerializedName("price")
    @Expose
    private String price;
    @SerializedName("originPrice")
    @Expose
    private String originPrice;

    /**
     * No args constructor for use in serialization
     *
     */
    public DetailListCD() {
    }

    public String getSpuId() {
        return spuId;
    }

    public String getSpuName() {
        return spuName;
    }

    public String getCover() {
        return cover;
    }

    public String getPrice() {
        return price;
    }

    public String getOriginPrice() {
        return originPrice;
    }

}
