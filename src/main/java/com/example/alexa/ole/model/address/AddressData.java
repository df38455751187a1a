package com.example.alexa.ole.model.address;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Direccion devuelta dentro de Address; solo se lee su id.
 */
public class AddressData {

    @SerializedName("addressId")
    @Expose
    private String addressId;

    /**
     * No args constructor for use in serialization
     *
     */
    public AddressData() {
    }

    public String getAddressId() {
        return addressId;
    }

}
