package com.example.alexa.ole.model.cart;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Una linea del carrito. Es Serializable porque viaja en un Bundle hasta PendingActivity y
 * DirectionActivity.
 */
public class ListC implements Serializable {

    @SerializedName("cartId")
    @Expose
    private String cartId;
    @SerializedName("spuId")
    @Expose
    private String spuId;
    @SerializedName("name")
    @Expose
    private String spuName;
    @SerializedName("cover")
    @Expose
    private String cover;
    @SerializedName("price")
    @Expose
    private String price;
    @SerializedName("units")
    @Expose
    private String num;
    /**
     * Marca local de la casilla del carrito; no viene del servidor. transient la deja fuera de
     * Gson y empieza en true: cada linea llega marcada.
     */
    private transient boolean checked = true;

    /**
     * No args constructor for use in serialization
     *
     */
    public ListC() {
    }

    public String getCartId() {
        return cartId;
    }

    public String getSpuId() {
        return spuId;
    }

    public String getSpuName() {
        return spuName;
    }

    public String getCover() {
        return cover;
    }

    public String getPrice() {
        return price;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

}
