/*
 * Only the numeric code and the status string of the add-to-cart reply are kept; Gson ignores any
 * other keys.
 */
package com.example.alexa.ole.model.cart.add;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Respuesta de /api/cart/add.
 */
public class CartAdd {

    /**
     * Stays 0 if the reply has no code.
     */
    @SerializedName("code")
    @Expose
    private long code;
    @SerializedName("status")
    @Expose
    private String status;

    /**
     * No args constructor for use in serialization
     *
     */
    public CartAdd() {
    }

    public long getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

}
