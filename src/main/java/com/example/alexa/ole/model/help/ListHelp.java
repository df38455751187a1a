package com.example.alexa.ole.model.help;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Un articulo de ayuda de la lista.
 */
public class ListHelp {

    @SerializedName("articleId")
    @Expose
    private String articleId;
    @SerializedName("title")
    @Expose
    private String title;

    /**
     * No args constructor for use in serialization
     *
     */
    public ListHelp() {
    }

    public String getArticleId() {
        return articleId;
    }

    public String getTitle() {
        return title;
    }

}
