package com.example.alexa.ole.api;

import java.util.HashMap;

/**
 * One request for HttpRequest: the method type (1 is a GET with the params as query string,
 * 2 a form-urlencoded POST), the url and the form params.
 */
public class HttpCall {

    private int methodtype;
    private String url;
    private HashMap<String, String> params;

    public int getMethodtype() {
        return methodtype;
    }

    public void setMethodtype(int methodtype) {
        this.methodtype = methodtype;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }
}
