package com.example.alexa.ole.model.search;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Los resultados llegan bajo "list".
 */
public class SearchData {

    @SerializedName("list")
    @Expose
    private List<SearchList> list = null;

    /**
     * No args constructor for use in serialization
     *
     */
    public SearchData() {
    }

    public List<SearchList> getList() {
        return list;
    }

}
