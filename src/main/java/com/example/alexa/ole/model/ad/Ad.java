package com.example.alexa.ole.model.ad;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Respuesta de /api/ad/get con los anuncios del banner de inicio.
 */
public class Ad {

    @SerializedName("code")
    @Expose
    private long code;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("data")
    @Expose
    private List<AdDatum> data = null;

    /**
     * No args constructor for use in serialization
     *
     */
    public Ad() {
    }

    public long getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public List<AdDatum> getData() {
        return data;
    }

}
