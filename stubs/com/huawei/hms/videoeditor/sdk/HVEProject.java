// Stand-in for the Huawei video editor SDK: a saved editing project (a draft).
package com.huawei.hms.videoeditor.sdk;

public class HVEProject {
}
