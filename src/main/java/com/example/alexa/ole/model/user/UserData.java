/*
 * Gson model of the user's profile fields, each kept as the reply's string.
 */
package com.example.alexa.ole.model.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Datos del perfil. "gender" es "1" para hombre.
 */
public class UserData {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("avatar")
    @Expose
    private String avatar;
    /**
     * Compared as text, so any value other than "1", including null, is simply a different string.
     */
    @SerializedName("gender")
    @Expose
    private String gender;
    /**
     * Age is text, so numeric use needs parsing, and a blank value or one that is not digits must
     * be handled at that point.
     */
    @SerializedName("age")
    @Expose
    private String age;

    /**
     * No args constructor for use in serialization
     *
     */
    public UserData() {
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getGender() {
        return gender;
    }

    public String getAge() {
        return age;
    }

}
