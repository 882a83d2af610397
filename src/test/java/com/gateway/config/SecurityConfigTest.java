/*
 * Runs the whole gateway on a random port to check its security end to end. Eureka paths challenge
 * for Basic credentials. API paths answer 401 with a JSON message that depends on why the token
 * failed. Valid Basic or JWT credentials get past security. Tokens are signed with the secret the
 * gateway is configured with.
 */
package com.gateway.config;

import static org.assertj.core.api.Assertions.assertThat;

import com.gateway.interceptors.CustomAuthenticationEntryPoint;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.MACSigner;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import java.time.Instant;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.HttpHeaders;
import org.springframework.mock.http.server.reactive.MockServerHttpRequest;
import org.springframework.mock.web.server.MockServerWebExchange;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.test.web.reactive.server.WebTestClient;

/**
 * EUREKA_URL points at port 1, where nothing is expected to listen, so requests that pass security
 * fail upstream with a 5xx. jwt.secret is set to SECRET so tokens from token() verify.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = { "EUREKA_URL=http://localhost:1", "jwt.secret=" + SecurityConfigTest.SECRET })
class SecurityConfigTest {

    // Nimbus MACSigner rejects HS256 secrets shorter than 256 bits, so this must stay at least 32
    // UTF-8 bytes.
    static final String SECRET = "secreto-de-prueba-de-al-menos-32-bytes!!";

    @Autowired
    private WebTestClient client;

    @Autowired
    private CustomAuthenticationEntryPoint entryPoint;

    // Builds an HS256 token for subject usuario that expires at the given instant and is signed
    // with SECRET.
    private static String token(Instant expiracion) throws Exception {
        SignedJWT jwt = new SignedJWT(new JWSHeader(JWSAlgorithm.HS256),
                new JWTClaimsSet.Builder().subject("usuario").expirationTime(Date.from(expiracion)).build());
        jwt.sign(new MACSigner(SECRET));
        return jwt.serialize();
    }

    @Test
    void eurekaPideHttpBasic() {
        client.get().uri("/gt-pocs/eureka/apps").exchange()
                .expectStatus().isUnauthorized()
                .expectHeader().valueEquals(HttpHeaders.WWW_AUTHENTICATE, "Basic realm=\"Gateway - Eureka Access\"");
        // A wrong password gets the same Basic challenge as no credentials at all.
        client.get().uri("/gt-pocs/eureka-console/").headers(h -> h.setBasicAuth("admin", "mala")).exchange()
                .expectStatus().isUnauthorized()
                .expectHeader().valueEquals(HttpHeaders.WWW_AUTHENTICATE, "Basic realm=\"Gateway - Eureka Access\"");
    }

    @Test
    void apiRespondeJsonSegunElFallo() throws Exception {
        // Expired 120 seconds ago, past the 60-second clock skew allowed by Spring's default JWT
        // timestamp validator, so it is rejected as expired.
        String caducado = token(Instant.now().minusSeconds(120));
        client.get().uri("/api/pedidos").exchange()
                .expectStatus().isUnauthorized()
                .expectBody().json("{\"status\":401,\"message\":\"No autorizado\"}", true);
        client.get().uri("/api/pedidos").headers(h -> h.setBearerAuth(caducado)).exchange()
                .expectBody().jsonPath("$.message").isEqualTo("Token caducado");
        // @@@ cannot be parsed as a JWT, so it yields a different message from an expired token.
        client.get().uri("/api/pedidos").headers(h -> h.setBearerAuth("@@@")).exchange()
                .expectBody().jsonPath("$.message").isEqualTo("Token inválido");
    }

    @Test
    void credencialesValidasLleganALaRuta() throws Exception {
        String valido = token(Instant.now().plusSeconds(600));
        // The test expects admin/admin to pass Basic authentication. The 5xx with the generic
        // error text shows the request got past security to the unreachable upstream.
        client.get().uri("/gt-pocs/eureka/apps").headers(h -> h.setBasicAuth("admin", "admin")).exchange()
                .expectStatus().is5xxServerError()
                .expectBody().jsonPath("$.message").isEqualTo("Ha ocurrido un error, no se logró culminar el proceso.");
        client.get().uri("/gt-pocs/eureka/apps").headers(h -> h.setBearerAuth(valido)).exchange()
                .expectStatus().is5xxServerError();
    }

    @Test
    void fallaDeApiKeyLoDice() {
        MockServerWebExchange exchange = MockServerWebExchange.from(MockServerHttpRequest.get("/api/pedidos"));

        // Calls the entry point outside the filter chain with an API-key failure, and block waits
        // until the response body is written.
        entryPoint.commence(exchange, new BadCredentialsException("API key ausente")).block();

        assertThat(exchange.getResponse().getBodyAsString().block()).contains("API Key inválida o ausente");
    }
}
