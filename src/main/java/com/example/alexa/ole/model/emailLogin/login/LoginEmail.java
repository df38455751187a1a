package com.example.alexa.ole.model.emailLogin.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Respuesta de inicio de sesion; "data" trae la sesion.
 */
public class LoginEmail {

    @SerializedName("code")
    @Expose
    private long code;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("msg")
    @Expose
    private String msg;
    @SerializedName("data")
    @Expose
    private LoginData loginData;

    /**
     * No args constructor for use in serialization
     *
     */
    public LoginEmail() {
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

    public LoginData getLoginData() {
        return loginData;
    }

}
