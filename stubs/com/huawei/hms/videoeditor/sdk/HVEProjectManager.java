// Stand-in for the Huawei video editor SDK: its drafts. The editor is not rebuilt here, so it saves
// none and the list is empty.
package com.huawei.hms.videoeditor.sdk;

import java.util.ArrayList;
import java.util.List;

public class HVEProjectManager {
    public static List<HVEProject> getDraftProjects() {
        return new ArrayList<>();
    }
}
