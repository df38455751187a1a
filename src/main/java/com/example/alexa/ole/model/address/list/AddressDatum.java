/*
 * Gson fills one saved address from the list reply. Every field is a string exactly as the server
 * sends it, and the getters return it with no check or conversion.
 */
package com.example.alexa.ole.model.address.list;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Una direccion guardada del usuario. "area" es "provincia ciudad" separado por un espacio.
 */
public class AddressDatum {

    /**
     * Like every field here, it stays null when its key is missing from the JSON.
     */
    @SerializedName("addressId")
    @Expose
    private String addressId;
    @SerializedName("man")
    @Expose
    private String man;
    @SerializedName("phone")
    @Expose
    private String phone;
    /**
     * Holds the province and city names together; the same names also arrive separately in
     * province and cityName, each with its own id.
     */
    @SerializedName("area")
    @Expose
    private String area;
    @SerializedName("province")
    @Expose
    private String province;
    @SerializedName("provinceId")
    @Expose
    private String provinceId;
    @SerializedName("cityName")
    @Expose
    private String cityName;
    @SerializedName("cityId")
    @Expose
    private String cityId;
    @SerializedName("address")
    @Expose
    private String address;
    @SerializedName("postcode")
    @Expose
    private String postcode;
    /**
     * Kept as the raw string; nothing here turns it into a boolean.
     */
    @SerializedName("defaultFlag")
    @Expose
    private String defaultFlag;

    /**
     * No args constructor for use in serialization
     *
     */
    public AddressDatum() {
    }

    public String getAddressId() {
        return addressId;
    }

    public String getMan() {
        return man;
    }

    public String getPhone() {
        return phone;
    }

    public String getArea() {
        return area;
    }

    public String getProvince() {
        return province;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCityId() {
        return cityId;
    }

    public String getAddress() {
        return address;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getDefaultFlag() {
        return defaultFlag;
    }

}
