/*
 * Immutable JSON body that pairs a numeric HTTP status with a message. The constructor is private,
 * so error is the only way to build one, and the message type is then Object.
 */
package com.gateway.utils;

/**
 * Respuesta JSON común del gateway: estado HTTP y mensaje
 */
public class ApiResponse<T> {

    private final int status;
    private final T message;

    private ApiResponse(int status, T message) {
        this.status = status;
        this.message = message;
    }

    public static ApiResponse<Object> error(int status, Object message) {
        return new ApiResponse<>(status, message);
    }

    public int getStatus() {
        return status;
    }

    public T getMessage() {
        return message;
    }
}
