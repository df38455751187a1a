package com.example.alexa.ole.model.address.area;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Una ciudad dentro de una provincia.
 */
public class AreaSon {

    @SerializedName("areaId")
    @Expose
    private String areaId;
    @SerializedName("name")
    @Expose
    private String name;

    /**
     * No args constructor for use in serialization
     *
     */
    public AreaSon() {
    }

    public String getAreaId() {
        return areaId;
    }

    public String getName() {
        return name;
    }

}
