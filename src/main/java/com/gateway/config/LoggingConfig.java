/*
 * Registers a reactive web filter at highest precedence that prints each incoming request's
 * method, path, Origin header and whether Authorization is present, then passes the exchange down
 * the chain and prints the response status when the chain ends.
 */
package com.gateway.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.web.server.WebFilter;

/**
 * Configuración de logging detallado de las peticiones
 */
@Configuration
public class LoggingConfig {

    @Bean
    @Order(Ordered.HIGHEST_PRECEDENCE)
    public WebFilter loggingFilter() {
        return (exchange, chain) -> {
            String path = exchange.getRequest().getURI().getPath();
            String method = exchange.getRequest().getMethod().toString();
            
            System.out.println("==============================================");
            System.out.println("🌐 PETICIÓN ENTRANTE: " + method + " " + path);
            System.out.println("   Origin: " + exchange.getRequest().getHeaders().getFirst("Origin"));
            // Only the presence of the Authorization header is printed, so its value never reaches
            // the console.
            System.out.println("   Authorization: " + 
                (exchange.getRequest().getHeaders().getFirst("Authorization") != null ? "presente" : "ausente"));
            System.out.println("==============================================");
            
            // doFinally fires on completion, error or cancellation, so the closing line appears
            // even when a downstream step fails; the status may print as null if none was set.
            return chain.filter(exchange)
                    .doFinally(signalType -> {
                        System.out.println("✅ Petición completada: " + method + " " + path + 
                            " - Status: " + exchange.getResponse().getStatusCode());
                    });
        };
    }
}
