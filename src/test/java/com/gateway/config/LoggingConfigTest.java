/*
 * Starts the gateway on a random port and sends an unauthenticated GET to /api/pedidos. It then
 * checks that standard output captured during the test holds three lines: the incoming request,
 * the note that Authorization was absent, and the completion line with the final 401 status.
 */
package com.gateway.config;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.test.web.reactive.server.WebTestClient;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ExtendWith(OutputCaptureExtension.class)
class LoggingConfigTest {

    @Autowired
    private WebTestClient client;

    @Test
    void imprimeLaPeticionYSuEstadoFinal(CapturedOutput output) {
        client.get().uri("/api/pedidos").exchange().expectStatus().isUnauthorized();

        // Polls until the assertions pass, because the completion line may be logged after the
        // client already has its 401.
        await().untilAsserted(() -> assertThat(output.getOut())
                .contains("PETICIÓN ENTRANTE: GET /api/pedidos")
                .contains("Authorization: ausente")
                .contains("Petición completada: GET /api/pedidos - Status: 401 UNAUTHORIZED"));
    }
}
