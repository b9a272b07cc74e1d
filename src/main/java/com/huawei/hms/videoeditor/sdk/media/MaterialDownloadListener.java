/*
 * Passes download progress and outcome for one material to the handler's listener, and records
 * where the material was extracted. A finished download is only logged. The extracted path from
 * decompression counts as success: it is saved with the item to MaterialsStore and reported with
 * error 0. A failure is reported with error 14.
 */
package com.huawei.hms.videoeditor.sdk.media;

import com.huawei.hms.videoeditor.sdk.materials.network.DownloadListener;
import com.huawei.hms.videoeditor.sdk.materials.network.request.MaterialsDownloadRequest;
import com.huawei.hms.videoeditor.sdk.materials.network.response.MaterialsCutContent;
import com.huawei.hms.videoeditor.sdk.store.MaterialsStore;
import com.huawei.hms.videoeditor.sdk.util.SmartLog;

import java.io.File;

class MaterialDownloadListener implements DownloadListener {
    final MaterialsDownloadRequest cutContentRequest;

    final MaterialsCutContent item;

    final MaterialDownloadHandler downloader;

    MaterialDownloadListener(MaterialDownloadHandler downloader, MaterialsCutContent item, MaterialsDownloadRequest cutContentRequest) {
        this.downloader = downloader;
        this.item = item;
        this.cutContentRequest = cutContentRequest;
    }

    @Override
    public void onDownloadSuccess(File file) {
        SmartLog.d("QueryDownloadListener", "onDownloadSuccess value is");
    }

    @Override
    public void onDecompressionSuccess(String localPath) {
        SmartLog.d("QueryDownloadListener", "onDecompressionSuccess value is : " + localPath);
        // The listener is notified before the item is saved, so a caller reacting to onSuccess can
        // run before the store holds the local path.
        if (downloader.listener != null) {
            downloader.listener.onSuccess(localPath);
        }

        item.setLocalPath(localPath);
        new MaterialsStore().save(item);
        downloader.reportDownload(cutContentRequest, new File(localPath), true, 0);
    }

    @Override
    public void onDownloading(int progress) {
        LogHelper.logStringInt("onDownloading: ", progress, "QueryDownloadListener");
        if (downloader.listener != null) {
            downloader.listener.onProgress(progress);
        }
    }

    @Override
    public void onDownloadFailed(Exception e) {
        SmartLog.d("QueryDownloadListener", "onDownloadFailed value is : " + e.getMessage());
        if (downloader.listener != null) {
            downloader.listener.onFailed(e);
        }

        // The file is null because nothing was extracted, and error 14 also reaches the error-code
        // reporter.
        downloader.reportDownload(cutContentRequest, null, false, 14);
    }

}
