/*
 * Gson model of the order-list and cancel replies: a code and a status wrapping a PendingPayData
 * that holds the orders.
 */
package com.example.alexa.ole.model.pendingPay;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Respuesta de /api/order/list y /api/order/cancel.
 */
public class PendingPay {

    /**
     * Defaults to 0 when absent, since a primitive long has no null value.
     */
    @SerializedName("code")
    @Expose
    private long code;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("data")
    @Expose
    private PendingPayData data;

    /**
     * No args constructor for use in serialization
     *
     */
    public PendingPay() {
    }

    public long getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public PendingPayData getData() {
        return data;
    }

}
