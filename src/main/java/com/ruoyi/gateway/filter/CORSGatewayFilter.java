/*
 * Adds CORS response headers to any request whose Origin passes an allow check, then passes on a
 * copy of the exchange without the Origin header. filter calls procCORS before handing off to the
 * chain. procCORS splits the configured origins, asks isAllowedOrigin, and builds one header list
 * from "token", the configured names and, for preflight requests, the requested names. getOrder
 * places this filter at -800 among web filters.
 */
package com.ruoyi.gateway.filter;

import com.google.common.collect.Lists;

import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.Ordered;
import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.http.server.reactive.ServerHttpResponse;
import org.springframework.stereotype.Component;
import org.springframework.web.server.ServerWebExchange;
import org.springframework.web.server.WebFilter;
import org.springframework.web.server.WebFilterChain;

import reactor.core.publisher.Mono;

/**
 * 网关过滤器
 */
@Component
public class CORSGatewayFilter implements WebFilter, Ordered {
    private static final Logger log = LoggerFactory.getLogger(CORSGatewayFilter.class);

    @Value("${app.filter.allow-origins:}")
    String allowOrigins = "";
    /**
     * Extra header names, added after "token" in the allow and expose lists.
     */
    @Value("${app.filter.headers:}")
    List<String> headers = Lists.newArrayList();

    /**
     * 过滤器拦截请求，处理跨域
     */
    @Override
    public Mono<Void> filter(ServerWebExchange exchange, WebFilterChain chain) {
        log.info("自定义网关过滤器被执行");
        // The returned exchange, mutated only when the origin is allowed, is the one the rest of
        // the chain sees.
        ServerWebExchange corsExchange = procCORS(exchange);
        log.info("自定义网关过滤器结束");
        return chain.filter(corsExchange);
    }


    /**
     * 处理跨域
     */
    private ServerWebExchange procCORS(ServerWebExchange exchange) {
        ServerHttpRequest request = exchange.getRequest();
        ServerHttpResponse response = exchange.getResponse();
        String originClient = request.getHeaders().getFirst("origin");
        // Without an Origin header, no CORS headers are added and the request goes on unchanged.
        if (originClient == null || originClient.isEmpty())
            return exchange;
        // Splitting the empty default yields one empty entry, which isAllowedOrigin skips.
        List<String> allowOrigins = Arrays.stream(this.allowOrigins.split(",")).collect(Collectors.toList());
        if (!isAllowedOrigin(originClient, allowOrigins))
            return exchange;

        response.getHeaders().add("Access-Control-Allow-Origin", originClient);
        // 2592000 seconds is 30 days (2592000 / 86400).
        response.getHeaders().add("Access-Control-Max-Age", "2592000");
        response.getHeaders().add("Access-Control-Allow-Credentials", "true");
        response.getHeaders().add("Access-Control-Allow-Methods", "GET,POST,PATCH,PUT,HEAD,OPTIONS,DELETE");

        List<String> allowHeaders = Lists.newArrayList();
        allowHeaders.add("token");
        allowHeaders.addAll(headers);
        // Only preflight requests echo back the header names listed in
        // Access-Control-Request-Headers.
        if (request.getMethod().matches("OPTIONS")) {
            String requestHeaders = request.getHeaders().getFirst("Access-Control-Request-Headers");
            if (requestHeaders != null)
                allowHeaders.addAll(Arrays.stream(requestHeaders.split(",")).filter(it -> !it.isEmpty()).collect(Collectors.toList()));
        }
        if (allowHeaders.isEmpty()) {
            allowHeaders.addAll(request.getHeaders().keySet());
            List<String> standardHeaders = Arrays.asList("referer", "expires", "cache-control", "content-language", "last-modified", "pragma",
                    "origin", "accept", "user-agent", "connection", "host", "accept-language", "accept-encoding", "content-length", "content-type");
            allowHeaders.removeAll(standardHeaders);
        }
        if (!allowHeaders.isEmpty()) {
            // The same list is sent as both Allow-Headers and Expose-Headers.
            response.getHeaders().add("Access-Control-Allow-Headers", StringUtils.join(allowHeaders.toArray(), ","));
            response.getHeaders().add("Access-Control-Expose-Headers", StringUtils.join(allowHeaders.toArray(), ","));
        }

        // The request routed onward carries no Origin header, only the CORS response headers set
        // here.
        ServerHttpRequest mutatedRequest = request.mutate().headers(httpHeaders -> httpHeaders.remove("origin")).build();
        return exchange.mutate().request(mutatedRequest).build();
    }

    private static boolean isAllowedOrigin(String origin, List<String> allowOrigins) {
        URI uri;
        try {
            uri = URI.create(origin.trim());
        } catch (IllegalArgumentException e) {
            // A malformed origin string is rejected instead of failing the request.
            return false;
        }
        String host = uri.getHost();
        // An origin with no host, such as "null", is rejected.
        if (host == null)
            return false;
        // Loopback origins pass whatever the configuration holds.
        if ("localhost".equalsIgnoreCase(host) || "127.0.0.1".equals(host))
            return true;
        String authority = uri.getAuthority();
        for (String entry : allowOrigins) {
            String allowed = StringUtils.removeEnd(entry.trim(), "/");
            if (allowed.isEmpty())
                continue;
            if (allowed.equalsIgnoreCase(origin.trim()) || allowed.equalsIgnoreCase(host) || allowed.equalsIgnoreCase(authority))
                return true;
        }
        return false;
    }

    @Override
    public int getOrder() {
        // A lower value runs earlier among ordered web filters.
        return -800;
    }
}
