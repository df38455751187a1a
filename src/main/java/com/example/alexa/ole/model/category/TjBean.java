package com.example.alexa.ole.model.category;

/**
 * Respuesta de /api/index/recommend. Nadie lee sus campos, asi que no declara ninguno.
 */
public class TjBean {

    /**
     * No args constructor for use in serialization
     *
     */
    public TjBean() {
    }

}
