package com.ruoyi.gateway.filter;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.mock.http.server.reactive.MockServerHttpRequest;
import org.springframework.mock.web.server.MockServerWebExchange;
import org.springframework.web.server.ServerWebExchange;

/**
 * 跨域过滤器测试
 */
class CORSGatewayFilterTest {
    private final CORSGatewayFilter filter = new CORSGatewayFilter();

    private ServerWebExchange[] run(String origin) {
        filter.allowOrigins = "app.example.com,";
        filter.headers = List.of("X-Custom");
        MockServerWebExchange exchange = MockServerWebExchange.from(MockServerHttpRequest.get("/system/x").header("Origin", origin));
        AtomicReference<ServerWebExchange> forwarded = new AtomicReference<>();
        filter.filter(exchange, e -> {
            forwarded.set(e);
            return exchange.getResponse().setComplete();
        }).block();
        return new ServerWebExchange[] {exchange, forwarded.get()};
    }

    @Test
    void allowedOriginsGetHeadersAndLoseOrigin() {
        for (String origin : new String[] {"http://app.example.com", "http://localhost:3000"}) {
            ServerWebExchange[] result = run(origin);
            HttpHeaders headers = result[0].getResponse().getHeaders();
            assertEquals(origin, headers.getFirst("Access-Control-Allow-Origin"));
            assertEquals("true", headers.getFirst("Access-Control-Allow-Credentials"));
            assertEquals("token,X-Custom", headers.getFirst("Access-Control-Allow-Headers"));
            assertNull(result[1].getRequest().getHeaders().getFirst("Origin"));
        }
    }

    @Test
    void otherOriginsPassUnchanged() {
        for (String origin : new String[] {"http://evil.example.org", "http://bad host"}) {
            ServerWebExchange[] result = run(origin);
            assertTrue(result[0].getResponse().getHeaders().isEmpty());
            assertSame(result[0], result[1]);
        }
    }
}
