package com.example.alexa.ole.model.qr;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Enlace para compartir y la imagen de su codigo QR.
 */
public class CodigoData {

    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("qrcode")
    @Expose
    private String qrcode;

    /**
     * No args constructor for use in serialization
     *
     */
    public CodigoData() {
    }

    public String getUrl() {
        return url;
    }

    public String getQrcode() {
        return qrcode;
    }

}
