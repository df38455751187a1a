package com.example.alexa.ole.model.phoneLogin.register;

/**
 * Respuesta de /api/main/registerByPhone. Nadie hace esa llamada ni lee campos, asi que no declara ninguno.
 */
public class RegisterPhone {

    /**
     * No args constructor for use in serialization
     *
     */
    public RegisterPhone() {
    }

}
