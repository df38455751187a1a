/*
 * Gson model of the order-detail reply: a code and a status wrapping an OrderGetData with the
 * order's goods, amounts and recipient.
 */
package com.example.alexa.ole.model.order.get;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Respuesta de /api/order/get.
 */
public class OrderGet {

    /**
     * Left at 0 if the reply omits code, since a long field has no null.
     */
    @SerializedName("code")
    @Expose
    private long code;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("data")
    @Expose
    private OrderGetData data;

    /**
     * No args constructor for use in serialization
     *
     */
    public OrderGet() {
    }

    public long getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public OrderGetData getData() {
        return data;
    }

}
