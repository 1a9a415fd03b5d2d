/*
 * Builds HttpDao's request URL from a Parameters object: the API URL, followed by "&json=" and the
 * map as a JSON object when the parameter map has entries. For example, api_url "api?m=list" with
 * {a=1} becomes "api?m=list&json={"a":"1"}". A null or empty map returns api_url unchanged, and a
 * null argument returns an empty string.
 */
package com.android.common.service;

import com.android.common.communication.http.Parameters;
import com.common.service.Service;

import java.util.Map;

import org.json.JSONObject;

/**
 * 将请求中的paramaters转化为json字串。附加到url上
 */
public class JsonParametersService implements Service {

    @Override
    public Object service(Object data)
            throws Exception {
        if (data == null) {
            return "";
        }
        Parameters paras = (Parameters) data;
        JSONObject jsonParas = null;
        if (paras.getParas() != null
                && !paras.getParas().isEmpty()) {
            jsonParas = new JSONObject();
            for (Map.Entry<String, String> entry : paras.getParas()
                    .entrySet()) {
                jsonParas.put(entry.getKey(), entry.getValue());
            }
        }
        StringBuffer url = new StringBuffer(paras.getApi_url());
        if (jsonParas != null) {
            url.append("&json=");
            url.append(jsonParas.toString());
        }
        return url.toString();
    }

}
