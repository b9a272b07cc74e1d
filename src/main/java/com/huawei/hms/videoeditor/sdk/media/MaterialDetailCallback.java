/*
 * Receives the result of a download URL lookup for one content item and forwards it to the
 * MaterialDownloadHandler held by the originating ContentDetailCallback. A failure goes to
 * handleError, and a success starts the download through handleFinish with the stored item.
 */
package com.huawei.hms.videoeditor.sdk.media;

import com.huawei.hms.videoeditor.sdk.materials.network.NetworkCallback;
import com.huawei.hms.videoeditor.sdk.materials.network.response.ContentDownloadInfo;
import com.huawei.hms.videoeditor.sdk.materials.network.response.MaterialsCutContent;
import com.huawei.hms.videoeditor.sdk.util.SmartLog;

class MaterialDetailCallback implements NetworkCallback {
    final ContentDetailCallback detailCallback;

    final MaterialsCutContent cutContent;

    MaterialDetailCallback(ContentDetailCallback detailCallback, MaterialsCutContent cutContent) {
        this.detailCallback = detailCallback;
        this.cutContent = cutContent;
    }

    @Override
    public void onError(Exception e) {
        LogHelper.logMessageWithPrefix(e.getMessage(), "Exception : Download Failed ", "MaterialDetailReq");
        detailCallback.downloader.handleError(e);
    }

    @Override
    public void onFinish(Object object) {
        // The result is cast without a check, so the network layer must pass a ContentDownloadInfo
        // here.
        ContentDownloadInfo downloadInfo = (ContentDownloadInfo) object;
        SmartLog.i("MaterialDetailReq", "getDownLoadUrlById success");
        detailCallback.downloader.handleFinish(cutContent, downloadInfo);
    }

}
