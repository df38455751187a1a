package com.example.alexa.ole.model.ad;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Un anuncio del banner: imagen y la categoria a la que enlaza.
 */
public class AdDatum {

    @SerializedName("linkId")
    @Expose
    private String linkId;
    @SerializedName("adName")
    @Expose
    private String adName;
    @SerializedName("img")
    @Expose
    private String img;

    /**
     * No args constructor for use in serialization
     *
     */
    public AdDatum() {
    }

    public String getLinkId() {
        return linkId;
    }

    public String getAdName() {
        return adName;
    }

    public String getImg() {
        return img;
    }

}
