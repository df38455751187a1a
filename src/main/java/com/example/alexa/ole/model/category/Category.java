/*
 * Gson model for the category list response: Gson fills the list from the JSON "data" key. The
 * getter returns null until that key or a setter supplies a list.
 */
package com.example.alexa.ole.model.category;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Almacena información sobre las categorias existentes
 */
public class Category {

    @SerializedName("data")
    @Expose
    private List<CategoryDatum> data = null;

    public Category() {
    }

    public Category(List<CategoryDatum> data){
        this.data = data;
    }

    public List<CategoryDatum> getData() {
        return data;
    }

    public void setData(List<CategoryDatum> data) {
        this.data = data;
    }


}
