/*
 * Gateway filter factory that checks a captcha before a request is forwarded. It parses the cached
 * request body as JSON and passes its uuid and code fields to ValidateCodeService.checkCapcha.
 * Only a normal return lets the request continue through the chain. Any exception, whether from
 * parsing or from the check, ends the exchange with an AjaxResult error JSON that carries the
 * exception's message.
 */
package com.ruoyi.gateway.filter;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ruoyi.common.core.web.domain.AjaxResult;
import com.ruoyi.gateway.service.ValidateCodeService;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.gateway.filter.GatewayFilter;
import org.springframework.cloud.gateway.filter.factory.AbstractGatewayFilterFactory;
import org.springframework.cloud.gateway.support.ServerWebExchangeUtils;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;

import reactor.core.publisher.Mono;

/**
 * 验证码过滤器
 */
@Component
public class ValidateCodeFilter extends AbstractGatewayFilterFactory<Object> {
    @Autowired
    private ValidateCodeService validateCodeService;
    @Autowired
    private ObjectMapper objectMapper;

    /**
     * 校验验证码，失败则不转发
     */
    @Override
    public GatewayFilter apply(Object config) {
        return (exchange, chain) -> {
            try {
                // The body comes from the exchange attribute where the gateway caches it, so an
                // earlier step must have cached it. A null attribute is replaced by an empty
                // string rather than passed to readTree.
                var body = objectMapper.readTree(StringUtils.defaultString(exchange.getAttribute(ServerWebExchangeUtils.CACHED_REQUEST_BODY_ATTR)));
                // path never returns null, so absent fields reach checkCapcha as text and are
                // refused by its checks instead of failing here.
                validateCodeService.checkCapcha(body.path("uuid").asText(), body.path("code").asText());
            } catch (Exception e) {
                exchange.getResponse().getHeaders().setContentType(MediaType.APPLICATION_JSON);
                // The bytes are serialized only when the response subscribes, and the chain is
                // never called, so the request is not forwarded.
                return exchange.getResponse().writeWith(Mono.fromCallable(() -> exchange.getResponse().bufferFactory().wrap(objectMapper.writeValueAsBytes(AjaxResult.error(e.getMessage())))));
            }
            return chain.filter(exchange);
        };
    }
}
