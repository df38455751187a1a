/*
 * Gson model of the profile fetch and update replies: a code and a status wrapping a UserData with
 * name, avatar, gender and age.
 */
package com.example.alexa.ole.model.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Respuesta de /api/user/getInfo y /api/user/update.
 */
public class User {

    @SerializedName("code")
    @Expose
    private long code;
    @SerializedName("status")
    @Expose
    private String status;
    /**
     * Null when the reply has no data key.
     */
    @SerializedName("data")
    @Expose
    private UserData data;

    /**
     * No args constructor for use in serialization
     *
     */
    public User() {
    }

    public long getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public UserData getData() {
        return data;
    }

}
