package com.example.alexa.ole.model.pendingPay;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Un producto de un pedido de la lista, con los mismos nombres que GoodGet.
 */
public class PendingPayGood {

    @SerializedName("name")
    @Expose
    private String spuName;
    @SerializedName("cover")
    @Expose
    private String cover;
    @SerializedName("amount")
    @Expose
    private String amount;
    @SerializedName("units")
    @Expose
    private String num;

    /**
     * No args constructor for use in serialization
     *
     */
    public PendingPayGood() {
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
