/*
 * Gson fills code, status, msg and data from the reply; a key missing from the JSON leaves its
 * field at 0 or null.
 */
package com.example.alexa.ole.model.address.list;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Respuesta de /api/address/list y /api/address/delete.
 */
public class AddressL {

    @SerializedName("code")
    @Expose
    private long code;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("msg")
    @Expose
    private String msg;
    /**
     * Null when the reply has no data, so callers must check it before iterating.
     */
    @SerializedName("data")
    @Expose
    private List<AddressDatum> data = null;

    /**
     * No args constructor for use in serialization
     *
     */
    public AddressL() {
    }

    public long getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public List<AddressDatum> getData() {
        return data;
    }

}
