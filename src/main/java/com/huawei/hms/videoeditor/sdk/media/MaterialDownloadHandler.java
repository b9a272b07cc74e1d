/*
 * Downloads a material once its download URL is known and passes failures to the caller's
 * listener. handleFinish copies the URL details into the content item, starts timing a
 * DownloadEvent keyed by content id, and launches a decompressing download.
 * MaterialDownloadListener reports that download's progress and outcome and calls reportDownload
 * at the end, which closes the same DownloadEvent. handleError covers failures that happen before
 * the download starts.
 */
package com.huawei.hms.videoeditor.sdk.media;

import android.text.TextUtils;

import com.huawei.hms.videoeditor.HVEEditorLibraryApplication;
import com.huawei.hms.videoeditor.materials.HVEDownloadMaterialListener;
import com.huawei.hms.videoeditor.sdk.hianalytics.imp.DownloadEvent;
import com.huawei.hms.videoeditor.sdk.hianalytics.imp.DownloadFailureEvent;
import com.huawei.hms.videoeditor.sdk.hianalytics.imp.ErrorCodeReporter;
import com.huawei.hms.videoeditor.sdk.materials.network.MaterialsNetworkClient;
import com.huawei.hms.videoeditor.sdk.materials.network.request.MaterialsDownloadRequest;
import com.huawei.hms.videoeditor.sdk.materials.network.response.ContentDownloadInfo;
import com.huawei.hms.videoeditor.sdk.materials.network.response.MaterialsCutContent;
import com.huawei.hms.videoeditor.sdk.util.SmartLog;

import java.io.File;

public class MaterialDownloadHandler {
    /**
     * May be null; every use in handleError and MaterialDownloadListener checks it first, so a
     * null listener only silences callbacks.
     */
    HVEDownloadMaterialListener listener;

    public MaterialDownloadHandler(HVEDownloadMaterialListener listener) {
        this.listener = listener;
    }

    public void handleFinish(MaterialsCutContent item, ContentDownloadInfo downloadInfo) {
        SmartLog.i("QueryDownloadListener", "onFinish");
        // The event is created here so that reportDownload can find it by the same content id and
        // measure the elapsed time.
        DownloadEvent.create(item.getContentId()).setStartTime(System.currentTimeMillis());
        item.setDownloadUrl(downloadInfo.getDownloadUrl());
        item.setEncryptionKey(downloadInfo.getEncryptionKey());
        // Checksum and update time are overwritten only when the lookup returns non-empty values;
        // otherwise the item keeps its earlier ones.
        if (!TextUtils.isEmpty(downloadInfo.getChecksum())) {
            item.setChecksum(downloadInfo.getChecksum());
        }

        if (!TextUtils.isEmpty(downloadInfo.getUpdateTime())) {
            item.setUpdateTime(downloadInfo.getUpdateTime());
        }

        MaterialsDownloadRequest downloadRequest = new MaterialsDownloadRequest();
        downloadRequest.setType(item.getType());
        downloadRequest.setContext(HVEEditorLibraryApplication.getContext());
        downloadRequest.setDownloadUrl(item.getDownloadUrl());
        downloadRequest.setContentId(item.getContentId());
        downloadRequest.setCategoryId(item.getCategoryId());
        downloadRequest.setCategoryName(item.getCategoryName());
        downloadRequest.setContentName(item.getContentName());
        downloadRequest.setChecksum(item.getChecksum());
        downloadRequest.setEncryptionKey(item.getEncryptionKey());
        // Decompression is requested, and MaterialDownloadListener treats decompression success,
        // not download success, as completion.
        downloadRequest.setDecompress(true);

        MaterialsNetworkClient.download(downloadRequest, new MaterialDownloadListener(this, item, downloadRequest));
    }

    public void handleError(Exception e) {
        LogHelper.logAppendException(e, LogHelper.newBuilder("onError:"), "QueryDownloadListener");
        if (listener != null) {
            listener.onFailed(e);
        }
    }

    final void reportDownload(
        MaterialsDownloadRequest cutContentRequest, File file, boolean success, int
        error) {

        // There is no event if handleFinish never ran for this content id; in that case only the
        // error code is reported.
        DownloadEvent downloadEvent = DownloadEvent.get(cutContentRequest.getContentId());

        if (null != downloadEvent) {
            downloadEvent.setEndTime(System.currentTimeMillis());
            downloadEvent.report(file, cutContentRequest, success, error);
            // Failed downloads of type 13 are also reported as a failure event, using the recorded
            // start time.
            if (!success && cutContentRequest.getType() == 13) {
                DownloadFailureEvent.report(cutContentRequest.getContentId(), downloadEvent.getStartTime(),
                    System.currentTimeMillis(), 0, success, error);
            }
        }

        // Success passes error 0, so only failures reach the error-code reporter.
        if (error != 0) {
            ErrorCodeReporter.report(String.valueOf(error));
        }
    }
}
