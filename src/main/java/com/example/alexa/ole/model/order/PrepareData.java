/*
 * Gson model of the order summary shown before the order is created: the fee, the total and the
 * recipient fields as strings, plus a raw coupon list.
 */
package com.example.alexa.ole.model.order;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Resumen del pedido antes de crearlo. Solo se cuenta cuantos cupones hay, sin leerlos.
 */
public class PrepareData {

    /**
     * Money values stay as the server's text; nothing here parses or sums them, so any arithmetic
     * needs an explicit conversion first.
     */
    @SerializedName("expressFee")
    @Expose
    private String expressFee;
    @SerializedName("totalAmount")
    @Expose
    private String totalAmount;
    @SerializedName("receiveMan")
    @Expose
    private String receiveMan;
    @SerializedName("receivePhone")
    @Expose
    private String receivePhone;
    @SerializedName("receiveArea")
    @Expose
    private String receiveArea;
    @SerializedName("receiveAddress")
    @Expose
    private String receiveAddress;
    /**
     * Typed as List<Object>, so Gson fills it with generic values, such as maps for JSON objects;
     * the initializer leaves it null when the key is absent.
     */
    @SerializedName("coupons")
    @Expose
    private List<Object> coupons = null;

    /**
     * No args constructor for use in serialization
     *
     */
    public PrepareData() {
    }

    public String getExpressFee() {
        return expressFee;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public String getReceiveMan() {
        return receiveMan;
    }

    public String getReceivePhone() {
        return receivePhone;
    }

    public String getReceiveArea() {
        return receiveArea;
    }

    public String getReceiveAddress() {
        return receiveAddress;
    }

    public List<Object> getCoupons() {
        return coupons;
    }

}
