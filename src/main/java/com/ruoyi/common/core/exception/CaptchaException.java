/*
 * Unchecked exception whose message tells why a captcha check failed.
 */
package com.ruoyi.common.core.exception;

/**
 * 验证码异常
 */
public class CaptchaException extends RuntimeException {
    public CaptchaException(String msg) {
        super(msg);
    }
}
