/*
 * Checks that the CORS filter treats three origins differently. The configured host over http gets
 * its origin echoed in Access-Control-Allow-Origin, with allowed headers token plus the configured
 * X-Custom. A foreign host and a malformed origin get neither.
 */
package com.ruoyi.gateway.filter;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.mock.http.server.reactive.MockServerHttpRequest;
import org.springframework.mock.web.server.MockServerWebExchange;

import reactor.core.publisher.Mono;

/**
 * 跨域过滤器测试
 */
class CORSGatewayFilterTest {
    @Test
    void onlyAllowedOriginsGetHeadersAndLoseOrigin() {
        CORSGatewayFilter filter = new CORSGatewayFilter();
        filter.allowOrigins = "app.example.com";
        filter.headers = List.of("X-Custom");
        Map.of("http://app.example.com", true, "http://evil.org", false, "http://bad host", false).forEach((origin, allowed) -> {
            var exchange = MockServerWebExchange.from(MockServerHttpRequest.get("/").header("Origin", origin));
            // A one-element array lets the lambda record the Origin header that the next filter in
            // the chain receives.
            String[] forwardedOrigin = {""};
            filter.filter(exchange, forwarded -> Mono.fromRunnable(() -> forwardedOrigin[0] = forwarded.getRequest().getHeaders().getOrigin())).block();
            var headers = exchange.getResponse().getHeaders();
            assertEquals(allowed ? origin : null, headers.getAccessControlAllowOrigin());
            assertEquals(allowed ? List.of("token", "X-Custom") : List.of(), headers.getAccessControlAllowHeaders());
            // An allowed request is forwarded without its Origin header, while a rejected one
            // keeps it.
            assertEquals(allowed ? null : origin, forwardedOrigin[0]);
        });
    }
}
