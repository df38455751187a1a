package com.example.alexa.ole.adapter;

import android.content.Context;

import com.example.alexa.ole.model.category.CategoryDatum;

import java.util.List;

/**
 * Home category grid: one cell per top-level category, with an image and the category name,
 * laid out and tapped like the cells of a subcategory's grid.
 */
public class TjAdapter extends CategoryRightitemAdapter {

    public TjAdapter(List<CategoryDatum> list, Context context) {
        super(list, context);
    }
}
