/*
 * Tests the exception handler by building it directly, without a Spring context. Each test calls
 * one handler method and blocks on the returned Mono to inspect the ResponseEntity. The cases
 * cover a CustomException keeping its own status and message, and field validation errors mapped
 * to 406 with a field-to-message map. They also cover a timeout mapped to 408 and any other
 * exception mapped to 500 with a fixed message.
 */
package com.gateway.interceptors;

import static org.assertj.core.api.Assertions.assertThat;

import com.gateway.exceptions.CustomException;
import com.gateway.utils.ApiResponse;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.FieldError;
import org.springframework.validation.MapBindingResult;
import org.springframework.web.bind.support.WebExchangeBindException;

class GlobalExceptionHandlerTest {

    private final GlobalExceptionHandler handler = new GlobalExceptionHandler();

    @Test
    void customExceptionRespondeSuEstadoYMensaje() {
        // The second argument is null, so this handler path must not read it.
        ResponseEntity<ApiResponse<Object>> response = handler
                .handleCustomException(new CustomException("Pedido no encontrado", HttpStatus.NOT_FOUND), null).block();

        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
        assertThat(response.getBody().getStatus()).isEqualTo(404);
        assertThat(response.getBody().getMessage()).isEqualTo("Pedido no encontrado");
    }

    @Test
    void erroresDeCampoRespondenNotAcceptableConElMapa() {
        // One field error on nombre; the expected body maps that field name to its default
        // message.
        MapBindingResult result = new MapBindingResult(new HashMap<>(), "pedido");
        result.addError(new FieldError("pedido", "nombre", "no debe estar vacío"));

        ResponseEntity<ApiResponse<Object>> response = handler
                .handleValidationExceptions(new WebExchangeBindException(null, result)).block();

        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.NOT_ACCEPTABLE);
        assertThat(response.getBody().getMessage()).isEqualTo(Map.of("nombre", "no debe estar vacío"));
    }

    @Test
    void timeoutResponde408() {
        // The timeout handler is also called with null, so it must build its 408 without its
        // argument.
        assertThat(handler.handleAsyncRequestTimeoutException(null).block().getStatusCode())
                .isEqualTo(HttpStatus.REQUEST_TIMEOUT);
    }

    @Test
    void otraExcepcionResponde500() {
        // The exception's own text x is not exposed; the body carries the fixed generic message
        // instead.
        ResponseEntity<ApiResponse<Object>> response = handler.handleGlobalException(new Exception("x"), null).block();

        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);
        assertThat(response.getBody().getMessage()).isEqualTo("Ha ocurrido un error, no se logró culminar el proceso.");
    }
}
