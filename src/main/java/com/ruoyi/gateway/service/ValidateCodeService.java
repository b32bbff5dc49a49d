/*
 * Declares captcha creation, returned as an AjaxResult, and checking of a value against a key;
 * both may throw CaptchaException.
 */
package com.ruoyi.gateway.service;

import com.ruoyi.common.core.exception.CaptchaException;
import com.ruoyi.common.core.web.domain.AjaxResult;

import java.io.IOException;

public interface ValidateCodeService {
    /**
     * 生成验证码
     */
    public AjaxResult createCapcha() throws IOException, CaptchaException;

    /**
     * 验证码校验
     */
    public void checkCapcha(String key, String value) throws CaptchaException;
}
