// Stand-in for the Huawei video editor SDK: the SDK's settings, which the editor reads.
package com.huawei.hms.videoeditor.sdk;

public class MediaApplication {
    private static final MediaApplication INSTANCE = new MediaApplication();
    private String apiKey;
    private String licenseId;

    public static MediaApplication getInstance() {
        return INSTANCE;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setLicenseId(String licenseId) {
        this.licenseId = licenseId;
    }
}
