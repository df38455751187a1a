package com.example.alexa.ole.model.address.area;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Respuesta de /api/area/list: provincias, cada una con sus ciudades en "sons".
 */
public class AreaAddress {

    @SerializedName("code")
    @Expose
    private long code;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("data")
    @Expose
    private List<AreaDatum> data = null;

    /**
     * No args constructor for use in serialization
     *
     */
    public AreaAddress() {
    }

    public long getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public List<AreaDatum> getData() {
        return data;
    }

}
