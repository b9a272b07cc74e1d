// Stand-in for the Huawei video editor SDK: the AI features' settings.
package com.huawei.hms.videoeditor.ai;

public class HVEAIApplication {
    private static final HVEAIApplication INSTANCE = new HVEAIApplication();
    private String apiKey;

    public static HVEAIApplication getInstance() {
        return INSTANCE;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }
}
