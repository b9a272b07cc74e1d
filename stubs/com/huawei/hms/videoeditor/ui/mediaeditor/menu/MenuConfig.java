// Stand-in for the Huawei video editor UI: the editor's menu set-up, which the editor's screens read.
package com.huawei.hms.videoeditor.ui.mediaeditor.menu;

import android.content.Context;

public class MenuConfig {
    private static final MenuConfig INSTANCE = new MenuConfig();

    public static MenuConfig getInstance() {
        return INSTANCE;
    }

    public void initMenuConfig(Context context) {
    }
}
