/*
 * Each task sends the first HttpCall passed to execute. Its params become a form-encoded string,
 * which is appended to the url for GET or written as the body for POST. The whole reply is read
 * into a String, and onPostExecute hands it to onResponse. Callers subclass and override
 * onResponse; a null result from doInBackground is the only sign that no reply came.
 */
package com.example.alexa.ole.api;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Runs one HttpCall off the main thread and hands the response body to onResponse on the main
 * thread. The body is delivered whatever the HTTP status; when no response arrives at all the
 * failure is only logged and onResponse is not called.
 */
public class HttpRequest extends AsyncTask<HttpCall, String, String> {

    private static final String TAG = "HttpRequest";
    /**
     * Milliseconds, applied separately to connecting and to reading.
     */
    private static final int TIMEOUT = 15000;

    @Override
    protected String doInBackground(HttpCall... params) {
        HttpCall httpCall = params[0];
        HttpURLConnection connection = null;
        try {
            String query = buildQuery(httpCall.getParams());
            String url = httpCall.getUrl();
            if (httpCall.getMethodtype() == HttpCall.GET && !query.isEmpty()) {
                // Adds to any query already in the url: "list?page=1" with {q: "a b"} becomes
                // "list?page=1&q=a+b".
                url = url + (url.contains("?") ? "&" : "?") + query;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (httpCall.getMethodtype() == HttpCall.POST) {
                byte[] body = query.getBytes("UTF-8");
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // Sends a known Content-Length and streams the body instead of buffering it; it
                // must be set before getOutputStream is called.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            } else {
                connection.setRequestMethod("GET");
            }
            int status = connection.getResponseCode();
            // For a status of 400 or more getInputStream throws, so the error body is read
            // instead; getErrorStream can return null when there is no body, which yields an empty
            // string.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return in == null ? "" : readAll(in);
        } catch (IOException e) {
            Log.e(TAG, "doInBackground: " + httpCall.getUrl(), e);
            // Null rather than an empty string, so onPostExecute can tell a failed request from an
            // empty body.
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (result != null) {
            onResponse(result);
        }
    }

    /**
     * Called on the main thread with the response body. Override it to use the body.
     */
    public void onResponse(String response) {
    }

    private static String buildQuery(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // The separator goes only between pairs; pairs come in the HashMap's iteration
                // order.
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                query.append('=');
                // A null value is sent as an empty one: {k: null} gives "k=".
                query.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        }
        return query.toString();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        try {
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        // Decoding only after every byte is read keeps a multi-byte UTF-8 character intact when it
        // is split across two 4096-byte reads.
        return bytes.toString("UTF-8");
    }
}
