package com.example.alexa.ole.model.help;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Respuesta de /api/article/list.
 */
public class Help {

    @SerializedName("code")
    @Expose
    private long code;
    @SerializedName("data")
    @Expose
    private HelpData data;

    /**
     * No args constructor for use in serialization
     *
     */
    public Help() {
    }

    public long getCode() {
        return code;
    }

    public HelpData getData() {
        return data;
    }

}
