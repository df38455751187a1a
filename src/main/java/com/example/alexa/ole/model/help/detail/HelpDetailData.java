package com.example.alexa.ole.model.help.detail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Cuerpo HTML de un articulo de ayuda.
 */
public class HelpDetailData {

    @SerializedName("content")
    @Expose
    private String content;

    /**
     * No args constructor for use in serialization
     *
     */
    public HelpDetailData() {
    }

    public String getContent() {
        return content;
    }

}
