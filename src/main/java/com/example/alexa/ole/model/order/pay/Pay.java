package com.example.alexa.ole.model.order.pay;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Respuesta de /api/order/readyToPay y /api/order/prepare (Rx).
 */
public class Pay {

    @SerializedName("code")
    @Expose
    private long code;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("data")
    @Expose
    private PayData data;

    /**
     * No args constructor for use in serialization
     *
     */
    public Pay() {
    }

    public long getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public PayData getData() {
        return data;
    }

}
