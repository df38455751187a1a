package com.example.alexa.ole.model.order.create;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Respuesta de /api/order/create. El texto de error llega en "message".
 */
public class Create {

    @SerializedName("code")
    @Expose
    private long code;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("data")
    @Expose
    private CreateData data;

    /**
     * No args constructor for use in serialization
     *
     */
    public Create() {
    }

    public long getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public CreateData getData() {
        return data;
    }

}
