package com.example.alexa.ole.model.emailLogin;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Respuesta simple (estado y mensaje) de registro, recuperacion de clave y pago contra reembolso.
 */
public class RegisterOle {

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("msg")
    @Expose
    private String msg;

    /**
     * No args constructor for use in serialization
     *
     */
    public RegisterOle() {
    }

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

}
