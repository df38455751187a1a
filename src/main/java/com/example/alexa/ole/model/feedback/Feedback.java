/*
 * Gson keeps only code and status from the feedback reply.
 */
package com.example.alexa.ole.model.feedback;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Respuesta de /api/feedback/add.
 */
public class Feedback {

    /**
     * A primitive long, so a missing code reads as 0 rather than null.
     */
    @SerializedName("code")
    @Expose
    private long code;
    @SerializedName("status")
    @Expose
    private String status;

    /**
     * No args constructor for use in serialization
     *
     */
    public Feedback() {
    }

    public long getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

}
