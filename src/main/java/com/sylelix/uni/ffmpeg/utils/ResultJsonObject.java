/*
 * Every public overload funnels into result. A bare success carries an empty data object and an
 * empty message. The failure overloads fall back to ErrorEnum.DEFAULT_ERROR and an empty data
 * object when a code or data is not given.
 */
package com.sylelix.uni.ffmpeg.utils;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * Builds the answers of every method, one shape for all: code (0 on success, else the error code),
 * message and data.
 */
public class ResultJsonObject {
    public static final int SUCCESS = 0;

    public JSONObject returnSuccess() {
        return returnSuccess(new JSONObject(), "");
    }

    public JSONObject returnSuccess(Map data, String msg) {
        return result(SUCCESS, data, msg);
    }

    public JSONObject returnFailed(String msg) {
        return returnFailed(ErrorEnum.DEFAULT_ERROR, msg);
    }

    public JSONObject returnFailed(int code, String msg) {
        return returnFailed(code, new JSONObject(), msg);
    }

    public JSONObject returnFailed(int code, Map data, String msg) {
        return result(code, data, msg);
    }

    private JSONObject result(int code, Map data, String msg) {
        JSONObject result = new JSONObject();
        result.put("code", code);
        result.put("message", msg);
        // The data map is stored as given, not copied into a new object.
        result.put("data", data);
        return result;
    }
}
