package com.gateway.exceptions;

/**
 * Excepción para solicitudes no autorizadas
 */
public class UnauthorizedException extends RuntimeException {
    
    /**
     * Unchecked, so it can be thrown from reactive lambdas without throws clauses.
     */
    public UnauthorizedException(String message) {
        super(message);
    }
}
