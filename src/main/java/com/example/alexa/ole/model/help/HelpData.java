package com.example.alexa.ole.model.help;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Los articulos de ayuda llegan bajo "list".
 */
public class HelpData {

    @SerializedName("list")
    @Expose
    private List<ListHelp> list = null;

    /**
     * No args constructor for use in serialization
     *
     */
    public HelpData() {
    }

    public List<ListHelp> getList() {
        return list;
    }

}
