/*
 * Exercises captcha issuing and checking through a server running on a random port, and also
 * directly on the service bean.
 */
package com.ruoyi.gateway.service.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.ruoyi.common.core.exception.CaptchaException;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.reactive.server.WebTestClient;

/**
 * 验证码测试
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ValidateCodeServiceImplTest {
    @Autowired
    WebTestClient client;
    @Autowired
    ValidateCodeServiceImpl service;

    @Test
    void codeIsServedAndWrongLoginRefused() {
        Map<?, ?> captcha = client.get().uri("/code").exchange().expectBody(Map.class).returnResult().getResponseBody();
        assertNotNull(captcha.get("img"));
        // A wrong code for a freshly issued uuid must make the login route reply with the mismatch
        // message.
        client.post().uri("/auth/login").bodyValue(Map.of("code", "wrong", "uuid", captcha.get("uuid"))).exchange()
                .expectBody().jsonPath("$.msg").isEqualTo("验证码错误");
        // A preflight request from localhost on the captcha path must be answered with allowed
        // headers.
        client.options().uri("/code").header("Origin", "http://localhost").header("Access-Control-Request-Method", "GET").exchange()
                .expectHeader().exists("Access-Control-Allow-Headers");
    }

    @Test
    void checkRules() {
        service.codes.put("a", "Ab12");
        service.codes.put("b", "Ab12");
        // The empty answer is refused before removal, so key a survives and gives the mismatch
        // message on the next line instead of the expired one.
        refused("验证码不能为空", "a", "");
        refused("验证码错误", "a", "Ab13");
        // A lowercase answer matches the stored Ab12. That call removes key b, so the next check
        // reports it as expired.
        service.checkCapcha("b", "ab12");
        refused("验证码已失效", "b", "ab12");
    }

    private void refused(String message, String key, String value) {
        assertEquals(message, assertThrows(CaptchaException.class, () -> service.checkCapcha(key, value)).getMessage());
    }
}
