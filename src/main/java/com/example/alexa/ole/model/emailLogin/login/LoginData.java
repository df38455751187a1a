package com.example.alexa.ole.model.emailLogin.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Sesion creada al iniciar sesion con telefono y clave.
 */
public class LoginData {

    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("token")
    @Expose
    private String token;
    @SerializedName("secretKey")
    @Expose
    private String secretKey;

    /**
     * No args constructor for use in serialization
     *
     */
    public LoginData() {
    }

    public String getPhone() {
        return phone;
    }

    public String getToken() {
        return token;
    }

    public String getSecretKey() {
        return secretKey;
    }

}
