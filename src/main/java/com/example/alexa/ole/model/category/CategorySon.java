/*
 * Gson builds a tree of these: each category holds its child categories in sons, nested as deep as
 * the JSON goes.
 */
package com.example.alexa.ole.model.category;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Subcategoria; sus propias subcategorias llegan tambien en "sons".
 */
public class CategorySon {

    @SerializedName("categoryId")
    @Expose
    private String categoryId;
    @SerializedName("categoryName")
    @Expose
    private String categoryName;
    /**
     * Declared as CategorySon even inside a CategoryDatum, so every child parses as a plain
     * subcategory.
     */
    @SerializedName("sons")
    @Expose
    private List<CategorySon> sons = null;

    /**
     * No args constructor for use in serialization
     *
     */
    public CategorySon() {
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public List<CategorySon> getSons() {
        return sons;
    }

}
