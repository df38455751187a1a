package com.example.alexa.ole.model.address.area;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Una provincia de la lista de areas.
 */
public class AreaDatum {

    @SerializedName("areaId")
    @Expose
    private String areaId;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("sons")
    @Expose
    private List<AreaSon> sons = null;

    /**
     * No args constructor for use in serialization
     *
     */
    public AreaDatum() {
    }

    public String getAreaId() {
        return areaId;
    }

    public String getName() {
        return name;
    }

    public List<AreaSon> getSons() {
        return sons;
    }

}
