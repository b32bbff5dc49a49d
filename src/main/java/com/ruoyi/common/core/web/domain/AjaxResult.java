/*
 * Builds reply maps that serialize to JSON with a numeric code and a message: success carries 200
 * and a fixed text, while error carries 500 and the caller's message.
 */
package com.ruoyi.common.core.web.domain;

import java.util.HashMap;

/**
 * 操作消息提醒
 */
public class AjaxResult extends HashMap<String, Object> {
    private AjaxResult(int code, String msg) {
        put("code", code);
        put("msg", msg);
    }

    /**
     * 返回成功消息
     */
    public static AjaxResult success() {
        return new AjaxResult(200, "操作成功");
    }

    /**
     * 返回错误消息
     */
    public static AjaxResult error(String msg) {
        return new AjaxResult(500, msg);
    }
}
