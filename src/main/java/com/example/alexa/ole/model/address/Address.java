package com.example.alexa.ole.model.address;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Respuesta de /api/address/getDefault y /api/address/update; "data" es la direccion.
 */
public class Address {

    @SerializedName("code")
    @Expose
    private long code;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("data")
    @Expose
    private AddressData addressData;

    /**
     * No args constructor for use in serialization
     *
     */
    public Address() {
    }

    public long getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public AddressData getAddressData() {
        return addressData;
    }

}
