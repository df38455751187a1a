package com.example.alexa.ole.model.help.detail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Respuesta de /api/article/get.
 */
public class HelpDetail {

    /**
     * Reads 0 when the reply has no code key, since a primitive long cannot be null.
     */
    @SerializedName("code")
    @Expose
    private long code;
    @SerializedName("data")
    @Expose
    private HelpDetailData data;

    /**
     * No args constructor for use in serialization
     *
     */
    public HelpDetail() {
    }

    public long getCode() {
        return code;
    }

    public HelpDetailData getData() {
        return data;
    }

}
