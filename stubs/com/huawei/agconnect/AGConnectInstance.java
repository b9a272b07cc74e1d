// Stand-in for Huawei AGConnect, a sign-in and configuration service, not rebuilt here. Its options are
// the app's agconnect-services.json, read from the class path; a value is found by its path, such as
// "client/api_key", and is null when the file or the value is missing.
package com.huawei.agconnect;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;

public class AGConnectInstance {
    private static final AGConnectInstance INSTANCE = new AGConnectInstance();

    public static AGConnectInstance getInstance() {
        return INSTANCE;
    }

    public Options getOptions() {
        return new Options();
    }

    public static class Options {
        public String getString(String path) {
            try (InputStream in = AGConnectInstance.class.getResourceAsStream("/agconnect-services.json")) {
                if (in == null) {
                    return null;
                }
                Object node = JSON.parseObject(in, JSONObject.class);
                for (String key : path.split("/")) {
                    node = node instanceof JSONObject ? ((JSONObject) node).get(key) : null;
                }
                return node == null ? null : node.toString();
            } catch (Exception e) {
                return null;
            }
        }
    }
}
