/*
 * Gson maps the JSON key data onto verifyData, so the Java name differs from the key; code, status
 * and msg are kept alongside it.
 */
package com.example.alexa.ole.model.emailLogin.code;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Respuesta de /api/main/verifyEmailCode; "data" trae la sesion.
 */
public class VerifyCode {

    @SerializedName("code")
    @Expose
    private long code;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("msg")
    @Expose
    private String msg;
    /**
     * Null when the reply has no data object, so it must be checked before the token is read.
     */
    @SerializedName("data")
    @Expose
    private VerifyData verifyData;

    /**
     * No args constructor for use in serialization
     *
     */
    public VerifyCode() {
    }

    public long getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public VerifyData getVerifyData() {
        return verifyData;
    }

}
