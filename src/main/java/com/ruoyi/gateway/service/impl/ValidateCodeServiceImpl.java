/*
 * Issues and verifies one-time captchas kept in an in-memory cache. createCapcha stores a random
 * four-character code under a new UUID and returns that UUID with a Base64 PNG of the code.
 * checkCapcha later takes the UUID and the user's answer, removes the entry, and then compares.
 */
package com.ruoyi.gateway.service.impl;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.ruoyi.common.core.exception.CaptchaException;
import com.ruoyi.common.core.web.domain.AjaxResult;
import com.ruoyi.gateway.service.ValidateCodeService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Base64;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 验证码实现处理
 */
@Service
public class ValidateCodeServiceImpl implements ValidateCodeService {
    /**
     * Entries expire two minutes after they are written. The field is package-visible so tests can
     * seed codes directly.
     */
    final Cache<String, String> codes = CacheBuilder.newBuilder().expireAfterWrite(Duration.ofMinutes(2)).build();

    /**
     * 生成验证码
     */
    @Override
    public AjaxResult createCapcha() throws IOException {
        String code = RandomStringUtils.secure().nextAlphanumeric(4);
        String uuid = UUID.randomUUID().toString();
        codes.put(uuid, code);
        BufferedImage image = new BufferedImage(50, 20, BufferedImage.TYPE_INT_RGB);
        // A baseline at y=15 keeps the text inside the 20-pixel-high image.
        image.getGraphics().drawString(code, 10, 15);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        AjaxResult ajax = AjaxResult.success();
        ajax.put("uuid", uuid);
        ajax.put("img", Base64.getEncoder().encodeToString(out.toByteArray()));
        return ajax;
    }

    /**
     * 验证码校验
     */
    @Override
    public void checkCapcha(String key, String value) {
        // This check runs before removal, so an empty answer does not use up the stored code.
        if (StringUtils.isEmpty(value))
            throw new CaptchaException("验证码不能为空");
        // Removing on lookup makes each code single-use, even when the answer turns out wrong; a
        // second check with the same key then finds nothing.
        String code = codes.asMap().remove(key);
        if (code == null)
            throw new CaptchaException("验证码已失效");
        // Case is ignored, so a stored Ab12 accepts ab12.
        if (!code.equalsIgnoreCase(value))
            throw new CaptchaException("验证码错误");
    }
}
