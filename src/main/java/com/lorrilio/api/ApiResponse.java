package com.lorrilio.api;

/**
 * One answer of the /v2/ API: the HTTP status and the parsed body (null when there was none or it
 * could not be read).
 */
public class ApiResponse<T> {

    private final int statusCode;
    private final T data;

    public ApiResponse(int statusCode, T data) {
        this.statusCode = statusCode;
        this.data = data;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public T getData() {
        return data;
    }
}
