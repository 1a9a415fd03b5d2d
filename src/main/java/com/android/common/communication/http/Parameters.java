/*
 * Holds the API URL and an optional string map of request parameters, which JsonParametersService
 * joins into the final request URL. The single-argument constructor leaves the map null, and that
 * service treats a null map the same as an empty one.
 */
package com.android.common.communication.http;

import java.io.Serializable;
import java.util.Map;

/**
 * 参数信息类，通信传输的是分装好的key—value
 */
public class Parameters implements Serializable {
    private Map<String, String> paras;
    private String api_url;

    public Parameters(String api_url) {
        this.api_url = api_url;
    }

    public Parameters(String api_url, Map<String, String> paras) {
        super();
        this.paras = paras;
        this.api_url = api_url;
    }

    public Map<String, String> getParas() {
        return paras;
    }

    public void setParas(Map<String, String> paras) {
        this.paras = paras;
    }

    public String getApi_url() {
        return api_url;
    }

    public void setApi_url(String api_url) {
        this.api_url = api_url;
    }

}
