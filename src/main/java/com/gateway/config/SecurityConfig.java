/*
 * Builds the gateway's only reactive security filter chain, where every request must authenticate
 * with either HTTP Basic credentials or a bearer JWT checked against an HMAC-SHA256 key made from
 * jwt.secret. The same entry point bean is wired into Basic, the resource server and general
 * exception handling, so one piece of code answers every authentication rejection, whichever
 * mechanism raised it. CSRF protection is off, so non-GET requests are not refused for lacking a
 * CSRF token.
 */
package com.gateway.config;

import com.gateway.interceptors.CustomAuthenticationEntryPoint;

import java.nio.charset.StandardCharsets;

import javax.crypto.spec.SecretKeySpec;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.web.reactive.EnableWebFluxSecurity;
import org.springframework.security.config.web.server.ServerHttpSecurity;
import org.springframework.security.oauth2.jwt.NimbusReactiveJwtDecoder;
import org.springframework.security.web.server.SecurityWebFilterChain;

/**
 * Cadena de seguridad del gateway
 * 
 * - HTTP Basic para Eureka (usuario spring.security.user.*)
 * - JWT HS256 firmado con jwt.secret para las APIs
 * - CustomAuthenticationEntryPoint responde todo rechazo
 */
@Configuration
@EnableWebFluxSecurity
public class SecurityConfig {

    @Bean
    public SecurityWebFilterChain securityWebFilterChain(ServerHttpSecurity http,
            CustomAuthenticationEntryPoint entryPoint, @Value("${jwt.secret}") String secret) {
        // The key is the raw UTF-8 bytes of jwt.secret, so a token verifies only if it was
        // HS256-signed over exactly those bytes.
        SecretKeySpec key = new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256");
        return http
                .csrf(ServerHttpSecurity.CsrfSpec::disable)
                .authorizeExchange(exchanges -> exchanges.anyExchange().authenticated())
                .httpBasic(basic -> basic.authenticationEntryPoint(entryPoint))
                .oauth2ResourceServer(oauth2 -> oauth2
                        .authenticationEntryPoint(entryPoint)
                        .jwt(jwt -> jwt.jwtDecoder(NimbusReactiveJwtDecoder.withSecretKey(key).build())))
                .exceptionHandling(handling -> handling.authenticationEntryPoint(entryPoint))
                .build();
    }
}
