/*
 * Gson model of one order in a list reply: its id, state flag, creation time and total, plus its
 * products, with every scalar kept as a string.
 */
package com.example.alexa.ole.model.pendingPay;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Un pedido de la lista; sus productos llegan bajo "goods".
 */
public class PendingPayList {

    @SerializedName("orderId")
    @Expose
    private String orderId;
    /**
     * Text, not a number, so states are matched with equals on strings.
     */
    @SerializedName("flag")
    @Expose
    private String flag;
    @SerializedName("createTime")
    @Expose
    private String createTime;
    @SerializedName("totalAmount")
    @Expose
    private String totalAmount;
    /**
     * The Java name differs from the JSON key "goods"; the list stays null rather than empty when
     * that key is missing.
     */
    @SerializedName("goods")
    @Expose
    private List<PendingPayGood> pendingPayGoods = null;

    /**
     * No args constructor for use in serialization
     *
     */
    public PendingPayList() {
    }

    public String getOrderId() {
        return orderId;
    }

    public String getFlag() {
        return flag;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public List<PendingPayGood> getPendingPayGoods() {
        return pendingPayGoods;
    }

}
