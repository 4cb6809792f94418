/*
 * Sends one HTTP request per call and turns the reply into an ApiResponse. request resolves the
 * path with url, writes any form as a url-encoded UTF-8 body, reads the success or error stream as
 * text, and parses it with the shared Gson into the given type. get, post and delete only fix the
 * method and whether a form is sent.
 */
package com.lorrilio.j;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lorrilio.api.ApiResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The small HTTP client of the /v2/ API. Paths are relative to ApiConfig.getApiBase() (absolute
 * addresses are taken as they are); form values are sent url-encoded; JSON bodies are read with
 * Gson into the type asked for. A failed connection answers status -1 with no data.
 */
public final class ApiClient {

    private static final Gson gson = new Gson();

    private ApiClient() {
    }

    public static Gson getGson() {
        return gson;
    }

    public static String url(String path) {
        return path.startsWith("http://") || path.startsWith("https://") ? path
            : ApiConfig.getApiBase() + path;
    }

    public static <T> ApiResponse<T> get(String path, Type type) {
        return request("GET", path, null, type);
    }

    public static <T> ApiResponse<T> post(String path, Map<String, String> form, Type type) {
        return request("POST", path, form, type);
    }

    public static <T> ApiResponse<T> delete(String path, Type type) {
        return request("DELETE", path, null, type);
    }

    public static <T> ApiResponse<T> request(String method, String path, Map<String, String> form,
            Type type) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url(path)).openConnection();
            // Connecting may take at most 15 s and each read may wait at most 30 s, so a stalled
            // server ends in the -1 answer instead of hanging the calling thread.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod(method);
            // Only a non-null form makes a body; get and delete pass none.
            if (form != null) {
                byte[] body = encode(form).getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = connection.getResponseCode();
            // Statuses of 400 and up carry their body on the error stream, which may be null; then
            // the text is empty.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in == null ? "" : read(in);
            T data = null;
            // No type, an empty body or JSON that doesn't match leaves data null, while the real
            // status is still returned.
            if (type != null && text.length() > 0) {
                try {
                    data = gson.fromJson(text, type);
                } catch (JsonParseException e) {
                    data = null;
                }
            }
            return new ApiResponse<T>(status, data);
        } catch (IOException e) {
            return new ApiResponse<T>(-1, null);
        } finally {
            // Runs on success and failure alike, releasing the connection.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Joins the pairs as key=value with & in the map's iteration order, encoding both sides; a
     * null value becomes empty, so a map iterating q="a b" then n=null gives q=a+b&n=.
     */
    static String encode(Map<String, String> form) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
