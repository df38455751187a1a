/*
 * Gson fills only the reply's code and the cart body; no status or msg is kept from this reply.
 */
package com.example.alexa.ole.model.cart;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Respuesta de /api/cart/list.
 */
public class CartList {

    @SerializedName("code")
    @Expose
    private long code;
    /**
     * Null when the reply has no data object.
     */
    @SerializedName("data")
    @Expose
    private CartData data;

    /**
     * No args constructor for use in serialization
     *
     */
    public CartList() {
    }

    public long getCode() {
        return code;
    }

    public CartData getData() {
        return data;
    }

}
