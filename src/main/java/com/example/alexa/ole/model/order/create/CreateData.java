/*
 * Gson model of a just-created order: its id and its total, both kept as strings.
 */
package com.example.alexa.ole.model.order.create;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Pedido recien creado.
 */
public class CreateData {

    /**
     * The id stays text, so leading zeros and ids that are not digits survive unchanged.
     */
    @SerializedName("orderId")
    @Expose
    private String orderId;
    @SerializedName("totalAmount")
    @Expose
    private String totalAmount;

    /**
     * No args constructor for use in serialization
     *
     */
    public CreateData() {
    }

    public String getOrderId() {
        return orderId;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

}
