package com.evdalio.ble.design;

import java.util.Map;

/**
 * The JSON a designer page passes to a plusApp call, e.g. {"cb":"onPic","param":{"bgflag":"1"}}:
 * cb names the page callback that onPlusDone answers, param holds the call's values.
 */
public class WebViewParam {
    private String cb;
    private Map<String, Object> param;

    public String getCb() {
        return cb;
    }

    public void setCb(String cb) {
        this.cb = cb;
    }

    public Map<String, Object> getParam() {
        return param;
    }

    public void setParam(Map<String, Object> param) {
        this.param = param;
    }

    @Override
    public String toString() {
        return "WebViewParam{cb=" + cb + ", param=" + param + "}";
    }
}
