package com.example.alexa.ole.model.categoryDetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Respuesta de /api/goods_spu/list; "data" es la pagina de productos.
 */
public class CategoryDetail {

    @SerializedName("code")
    @Expose
    private long code;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("data")
    @Expose
    private DetailData data;

    /**
     * No args constructor for use in serialization
     *
     */
    public CategoryDetail() {
    }

    public long getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public DetailData getData() {
        return data;
    }

}
