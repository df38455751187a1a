package com.example.alexa.ole.model.category;

/**
 * Categoria de primer nivel con sus subcategorias en "sons"; sus campos son los de una subcategoria.
 */
public class CategoryDatum extends CategorySon {

}
