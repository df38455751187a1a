/*
 * Gson model of the order-prepare reply: a code and a status beside a PrepareData summary, read
 * through getters only.
 */
package com.example.alexa.ole.model.order;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Respuesta de /api/order/prepare.
 */
public class Prepare {

    @SerializedName("code")
    @Expose
    private long code;
    @SerializedName("status")
    @Expose
    private String status;
    /**
     * Stays null when the reply has no data key, so check it before reading its fields.
     */
    @SerializedName("data")
    @Expose
    private PrepareData data;

    /**
     * No args constructor for use in serialization
     *
     */
    public Prepare() {
    }

    public long getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public PrepareData getData() {
        return data;
    }

}
