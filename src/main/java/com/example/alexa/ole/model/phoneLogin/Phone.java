package com.example.alexa.ole.model.phoneLogin;

/**
 * Respuesta de /api/main/loginByPhone. Nadie hace esa llamada ni lee campos, asi que no declara ninguno.
 */
public class Phone {

    /**
     * No args constructor for use in serialization
     *
     */
    public Phone() {
    }

}
