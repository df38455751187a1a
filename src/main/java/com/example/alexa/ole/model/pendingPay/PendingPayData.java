package com.example.alexa.ole.model.pendingPay;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Los pedidos llegan bajo "list".
 */
public class PendingPayData {

    @SerializedName("list")
    @Expose
    private List<PendingPayList> list = null;

    /**
     * No args constructor for use in serialization
     *
     */
    public PendingPayData() {
    }

    public List<PendingPayList> getList() {
        return list;
    }

}
