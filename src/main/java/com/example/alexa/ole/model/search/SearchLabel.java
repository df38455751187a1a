package com.example.alexa.ole.model.search;

/**
 * Etiqueta de un resultado de busqueda. Nadie lee sus campos, asi que no declara ninguno.
 */
public class SearchLabel {

    /**
     * No args constructor for use in serialization
     *
     */
    public SearchLabel() {
    }

}
