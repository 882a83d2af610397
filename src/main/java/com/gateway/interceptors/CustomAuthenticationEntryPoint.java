/*
 * Answers failed authentication with a 401, choosing the response by path. Requests under the two
 * Eureka prefixes get a Basic challenge header and an empty body, so a browser asks for
 * credentials. Every other path gets a JSON ApiResponse body whose message is picked from keywords
 * in the exception message. Serialization is deferred into the body write, and a serialization
 * failure still ends with a 401 but an empty body.
 */
package com.gateway.interceptors;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.gateway.utils.ApiResponse;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.server.ServerAuthenticationEntryPoint;
import org.springframework.stereotype.Component;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Mono;

/**
 * Punto de entrada de autenticación personalizado
 * 
 * Maneja los errores de autenticación de manera diferente según la ruta:
 * - Para /gt-pocs/eureka/** y /gt-pocs/eureka-console/** → Solicita HTTP Basic Auth (popup del navegador)
 * - Para APIs → Retorna JSON con error 401
 */
@Component
public class CustomAuthenticationEntryPoint implements ServerAuthenticationEntryPoint {

private static final Logger log = LoggerFactory.getLogger(CustomAuthenticationEntryPoint.class);
    
    /**
     * Created here rather than injected, so the body is written with the default settings of a
     * plain ObjectMapper.
     */
    private final ObjectMapper objectMapper = new ObjectMapper();

    @Override
    public Mono<Void> commence(ServerWebExchange exchange, AuthenticationException authException) {
        String path = exchange.getRequest().getURI().getPath();
        String method = exchange.getRequest().getMethod().toString();
        
        log.error("🚫 CustomAuthenticationEntryPoint - {} {}", method, path);
        log.error("   Exception: {}", authException.getMessage());
        
        // Para rutas de Eureka, solicitar HTTP Basic Auth
        if (path.startsWith("/gt-pocs/eureka-console/") || path.startsWith("/gt-pocs/eureka/")) {
            log.info("   🔐 Solicitando HTTP Basic Auth para Eureka");
            exchange.getResponse().setStatusCode(HttpStatus.UNAUTHORIZED);
            // Without this challenge header the browser would receive a bare 401 and show no
            // credentials prompt.
            exchange.getResponse().getHeaders().set("WWW-Authenticate", "Basic realm=\"Gateway - Eureka Access\"");
            return exchange.getResponse().setComplete();
        }
        
        // Para todas las demás rutas, retornar JSON
        log.info("   📄 Retornando respuesta JSON");
        exchange.getResponse().setStatusCode(HttpStatus.UNAUTHORIZED);
        exchange.getResponse().getHeaders().setContentType(MediaType.APPLICATION_JSON);
        
        // Determinar el mensaje de error específico
        String mensaje = "No autorizado";
        // Matching is case-insensitive and the first branch wins, so "JWT expired, invalid token"
        // becomes "Token caducado"; a null message or no keyword match keeps "No autorizado".
        if (authException.getMessage() != null) {
            String errorMsg = authException.getMessage().toLowerCase();
            if (errorMsg.contains("jwt expired") || errorMsg.contains("token expired")) {
                mensaje = "Token caducado";
            } else if (errorMsg.contains("api key")) {
                mensaje = "API Key inválida o ausente";
            } else if (errorMsg.contains("invalid token") || errorMsg.contains("malformed")) {
                mensaje = "Token inválido";
            }
        }
        
        ApiResponse<Object> apiResponse = ApiResponse.error(HttpStatus.UNAUTHORIZED.value(), mensaje);
        
        // fromSupplier runs the serialization only when the body is subscribed, after the status
        // and content type set above.
        return exchange.getResponse().writeWith(Mono.fromSupplier(() -> {
            try {
                byte[] bytes = objectMapper.writeValueAsBytes(apiResponse);
                return exchange.getResponse().bufferFactory().wrap(bytes);
            } catch (IOException e) {
                log.error("Error al serializar respuesta de error", e);
                // An empty buffer keeps the 401 status and JSON content type but sends no body
                // instead of failing the write.
                return exchange.getResponse().bufferFactory().wrap(new byte[0]);
            }
        }));
    }
}
