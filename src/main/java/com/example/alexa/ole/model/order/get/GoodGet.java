/*
 * Gson model of one product line in an order, mapping short JSON keys onto Java fields with other
 * names.
 */
package com.example.alexa.ole.model.order.get;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Un producto de un pedido.
 */
public class GoodGet {

    @SerializedName("skuId")
    @Expose
    private String skuId;
    /**
     * The JSON key "name" lands here; getSpuName follows the field name, not the key.
     */
    @SerializedName("name")
    @Expose
    private String spuName;
    @SerializedName("cover")
    @Expose
    private String cover;
    @SerializedName("amount")
    @Expose
    private String amount;
    /**
     * The JSON key "units" lands in num, kept as text like the amount.
     */
    @SerializedName("units")
    @Expose
    private String num;

    /**
     * No args constructor for use in serialization
     *
     */
    public GoodGet() {
    }

    public String getSkuId() {
        return skuId;
    }

    public String getSpuName() {
        return spuName;
    }

    public String getCover() {
        return cover;
    }

    public String getAmount() {
        return amount;
    }

    public String getNum() {
        return num;
    }

}
