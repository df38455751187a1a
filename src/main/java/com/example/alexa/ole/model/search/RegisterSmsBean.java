package com.example.alexa.ole.model.search;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Respuesta de /api/main/sendSms y /api/main/getPhoneCode.
 */
public class RegisterSmsBean {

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
    public RegisterSmsBean() {
    }

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

}
