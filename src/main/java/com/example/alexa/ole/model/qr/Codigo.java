/*
 * Gson model of the share reply: a numeric code and a data object with the share link and its QR
 * image, both read through getters after parsing.
 */
package com.example.alexa.ole.model.qr;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Respuesta de /api/share/create.
 */
public class Codigo {

    @SerializedName("code")
    @Expose
    private long code;
    @SerializedName("data")
    @Expose
    private CodigoData data;

    /**
     * No args constructor for use in serialization
     *
     */
    public Codigo() {
    }

    public long getCode() {
        return code;
    }

    public CodigoData getData() {
        return data;
    }

}
