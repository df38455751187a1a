/*
 * Gson model of the product-search reply; it has no status field, so only code and data carry the
 * outcome.
 */
package com.example.alexa.ole.model.search;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Respuesta de /api/goods_spu/search.
 */
public class Search {

    @SerializedName("code")
    @Expose
    private long code;
    @SerializedName("data")
    @Expose
    private SearchData data;

    /**
     * No args constructor for use in serialization
     *
     */
    public Search() {
    }

    public long getCode() {
        return code;
    }

    public SearchData getData() {
        return data;
    }

}
