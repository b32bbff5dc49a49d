/*
 * Starts the gateway as a Spring Boot application and adds a GET /code route that returns a fresh
 * captcha from ValidateCodeService.
 */
package com.ruoyi.gateway;

import com.ruoyi.gateway.service.ValidateCodeService;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.web.reactive.function.server.RouterFunction;
import org.springframework.web.reactive.function.server.RouterFunctions;
import org.springframework.web.reactive.function.server.ServerResponse;

import reactor.core.publisher.Mono;

/**
 * 网关启动程序
 */
@SpringBootApplication
public class GatewayApplication {
    public static void main(String[] args) {
        SpringApplication.run(GatewayApplication.class, args);
    }

    /**
     * 验证码接口
     */
    @Bean
    public RouterFunction<ServerResponse> codeRouter(ValidateCodeService validateCodeService) {
        // Mono.fromCallable defers the blocking image generation until subscription and turns its
        // IOException into an error signal, and bodyValue then writes the returned map as the
        // response body.
        return RouterFunctions.route().GET("/code", request -> Mono.fromCallable(validateCodeService::createCapcha).flatMap(ServerResponse.ok()::bodyValue)).build();
    }
}
