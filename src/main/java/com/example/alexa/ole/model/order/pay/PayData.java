package com.example.alexa.ole.model.order.pay;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Pedido a pagar y el formulario de la pasarela.
 */
public class PayData {

    @SerializedName("orderId")
    @Expose
    private String orderId;
    @SerializedName("redsys")
    @Expose
    private Redsys redsys;

    /**
     * No args constructor for use in serialization
     *
     */
    public PayData() {
    }

    public String getOrderId() {
        return orderId;
    }

    public Redsys getRedsys() {
        return redsys;
    }

}
