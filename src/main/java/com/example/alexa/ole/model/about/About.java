package com.example.alexa.ole.model.about;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Respuesta de /api/article/getAboutUs: el texto HTML llega directamente en "data".
 */
public class About {

    @SerializedName("code")
    @Expose
    private long code;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("data")
    @Expose
    private String data;

    /**
     * No args constructor for use in serialization
     *
     */
    public About() {
    }

    public long getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public String getData() {
        return data;
    }

}
