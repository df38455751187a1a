/*
 * Gson fills email, token and secretKey from the JSON object under data in VerifyCode.
 */
package com.example.alexa.ole.model.emailLogin.code;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Sesion creada al verificar el correo.
 */
public class VerifyData {

    @SerializedName("email")
    @Expose
    private String email;
    /**
     * Each field stays null if its key is missing; nothing here checks that token or secretKey are
     * present.
     */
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
    public VerifyData() {
    }

    public String getEmail() {
        return email;
    }

    public String getToken() {
        return token;
    }

    public String getSecretKey() {
        return secretKey;
    }

}
