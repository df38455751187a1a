package com.example.alexa.ole.model.cart;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Contenido del carrito: las lineas llegan bajo "list" y se exponen como listC.
 */
public class CartData {

    @SerializedName("list")
    @Expose
    private List<ListC> listC = null;
    @SerializedName("minOrderAmount")
    @Expose
    private String minOrderAmount;

    /**
     * No args constructor for use in serialization
     *
     */
    public CartData() {
    }

    public List<ListC> getListC() {
        return listC;
    }

    public String getMinOrderAmount() {
        return minOrderAmount;
    }

}
