package com.gateway.interceptors;

import com.gateway.exceptions.CustomException;
import com.gateway.utils.ApiResponse;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.FieldError;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.bind.support.WebExchangeBindException;
import org.springframework.web.context.request.async.AsyncRequestTimeoutException;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Mono;

/**
 * Spring uses the handler whose declared exception type is closest to the thrown one. An exception
 * with its own handler here never reaches the broader RuntimeException or Exception handlers.
 */
@RestControllerAdvice
public class GlobalExceptionHandler {

	private static final Logger log = LoggerFactory.getLogger(GlobalExceptionHandler.class);

	/**
	 * Maneja las excepciones cuando la información ingresada es errónea y no pasó
	 * la validación de nivel de campo.
	 */
	@ExceptionHandler(WebExchangeBindException.class)
	public Mono<ResponseEntity<ApiResponse<Object>>> handleValidationExceptions(WebExchangeBindException ex) {
		// Keyed by field name, so a field failing several constraints keeps only the message of
		// its last error iterated.
		Map<String, String> errors = new HashMap<>();
		ex.getBindingResult().getAllErrors().forEach((error) -> {
			String fieldName = ((FieldError) error).getField();
			String errorMessage = error.getDefaultMessage();
			errors.put(fieldName, errorMessage);
		});
		// Validation failures answer 406, with the field-to-message map as the error payload.
		ApiResponse<Object> response = ApiResponse.error(HttpStatus.NOT_ACCEPTABLE.value(), errors);
		return Mono.just(new ResponseEntity<>(response, HttpStatus.NOT_ACCEPTABLE));
	}

	/**
	 * Captura y gestiona excepciones globales no controladas en la aplicación. Esta
	 * función maneja excepciones genéricas de cualquier tipo y devuelve una
	 * respuesta de error con el código 500 (Error interno del servidor).
	 * 
	 * @param ex La excepción genérica que se produjo en la aplicación.
	 * @return ResponseEntity que contiene los detalles del error con un código HTTP
	 *         500.
	 */
	@ExceptionHandler(Exception.class)
	public Mono<ResponseEntity<ApiResponse<Object>>> handleGlobalException(Exception ex, ServerWebExchange exchange) {
		// The stack trace goes only to the log. The client always gets the same fixed message,
		// with no exception details.
		log.error("ERROR", ex);
		ApiResponse<Object> response = ApiResponse.error(HttpStatus.INTERNAL_SERVER_ERROR.value(),
				"Ha ocurrido un error, no se logró culminar el proceso.");
		return Mono.just(new ResponseEntity<>(response, HttpStatus.INTERNAL_SERVER_ERROR));
	}

	/**
	 * Captura excepciones en tiempo de ejecución (RuntimeException) y retorna una
	 * respuesta de error personalizada. Este método maneja excepciones específicas
	 * de RuntimeException y devuelve una respuesta con el código de estado HTTP 500
	 * (Error interno del servidor).
	 * 
	 * @param ex La excepción de tipo RuntimeException que se ha producido.
	 * @return ResponseEntity con un objeto ApiResponse que contiene el código de
	 *         estado y el mensaje de error, con el estado HTTP 500.
	 */
	@ExceptionHandler(RuntimeException.class)
	public Mono<ResponseEntity<ApiResponse<Object>>> handleRuntimeException(RuntimeException ex, ServerWebExchange exchange) {
		// Takes unchecked exceptions that have no closer handler. The response is identical to the
		// generic Exception handler's.
		log.error("ERROR", ex);
		ApiResponse<Object> response = ApiResponse.error(HttpStatus.INTERNAL_SERVER_ERROR.value(),
				"Ha ocurrido un error, no se logró culminar el proceso.");
		return Mono.just(new ResponseEntity<>(response, HttpStatus.INTERNAL_SERVER_ERROR));
	}

	/**
	 * Gestiona excepciones de tipo CustomException y devuelve una respuesta
	 * personalizada con el estado y mensaje correspondiente. Este método maneja
	 * excepciones específicas de CustomException y retorna una respuesta con el
	 * código de estado HTTP correspondiente a la excepción.
	 * 
	 * @param ex La excepción de tipo CustomException que se ha producido.
	 * @return ResponseEntity con un objeto ApiResponse que contiene el código de
	 *         estado y el mensaje de error, con el estado HTTP correspondiente.
	 */
	@ExceptionHandler(CustomException.class)
	public Mono<ResponseEntity<ApiResponse<Object>>> handleCustomException(CustomException ex, ServerWebExchange exchange) {
		// Status and message come from the exception and reach the client unchanged. Nothing is
		// logged here.
		ApiResponse<Object> response = ApiResponse.error(ex.getHttpStatus().value(), ex.getMessage());
		return Mono.just(new ResponseEntity<>(response, ex.getHttpStatus()));
	}

	/**
	 * Gestiona solicitudes asíncronas que superan el tiempo de espera establecido (Timeout).
	 * 
	 * Este manejador de excepciones se activa cuando una solicitud no se procesa dentro del tiempo límite
	 * de espera configurado en el servidor. Retorna una respuesta con un estado HTTP 408 (Request Timeout)
	 * y un mensaje genérico para informar al cliente.
	 * 
	 * @return Un objeto {@link ResponseEntity} envuelto en {@link Mono} que contiene un mensaje de error genérico
	 *         y el código HTTP correspondiente.
	 */
	@ExceptionHandler(AsyncRequestTimeoutException.class)
	public Mono<ResponseEntity<ApiResponse<Object>>> handleAsyncRequestTimeoutException(ServerWebExchange exchange) {
		// Nothing is logged. The client always gets 408 with a fixed message.
		ApiResponse<Object> response = ApiResponse.error(HttpStatus.REQUEST_TIMEOUT.value(),
				"La solicitud ha tardado demasiado tiempo en procesarse.");
		return Mono.just(new ResponseEntity<>(response, HttpStatus.REQUEST_TIMEOUT));
	}

}
