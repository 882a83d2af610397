package com.gateway.exceptions;

import org.springframework.http.HttpStatus;

/**
 * Excepción de negocio con el estado HTTP que debe responderse
 */
public class CustomException extends RuntimeException {

    private final HttpStatus httpStatus;

    /**
     * GlobalExceptionHandler replies with this status and uses the message as the body text.
     */
    public CustomException(String message, HttpStatus httpStatus) {
        super(message);
        this.httpStatus = httpStatus;
    }

    public HttpStatus getHttpStatus() {
        return httpStatus;
    }
}
