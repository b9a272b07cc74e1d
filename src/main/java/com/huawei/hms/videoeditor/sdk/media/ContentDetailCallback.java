/*
 * Handles the response to a content detail request and starts downloading the first returned item.
 * On an error or an empty result, it re-sends the request with data source 1003 through the weakly
 * held ContentDetailReq. The download URL lookup goes to MaterialDetailCallback, which hands the
 * URL to the shared MaterialDownloadHandler. Failures are reported through that handler's
 * handleError. setRequest must be called before responses arrive, or every response with a body is
 * dropped silently.
 */
package com.huawei.hms.videoeditor.sdk.media;

import com.huawei.hms.videoeditor.common.network.http.ability.component.http.accessor.BaseEvent;
import com.huawei.hms.videoeditor.common.network.http.ability.component.http.accessor.BaseResponse;
import com.huawei.hms.videoeditor.common.network.http.ability.component.http.accessor.HttpCallBackListener;
import com.huawei.hms.videoeditor.sdk.hianalytics.imp.ErrorCodeReporter;
import com.huawei.hms.videoeditor.sdk.materials.network.MaterialsNetworkClient;
import com.huawei.hms.videoeditor.sdk.materials.network.exception.MaterialsException;
import com.huawei.hms.videoeditor.sdk.materials.network.inner.resp.material.contentdetail.ContentDetailEvent;
import com.huawei.hms.videoeditor.sdk.materials.network.inner.resp.material.contentdetail.ContentDetailReq;
import com.huawei.hms.videoeditor.sdk.materials.network.inner.resp.material.contentdetail.ContentDetailResp;
import com.huawei.hms.videoeditor.sdk.materials.network.request.ContentDownloadUrlRequest;
import com.huawei.hms.videoeditor.sdk.materials.network.response.MaterialsCutContent;
import com.huawei.hms.videoeditor.sdk.materials.network.response.MaterialsCutContentResponse;
import com.huawei.hms.videoeditor.sdk.materials.network.utils.DataConvert;
import com.huawei.hms.videoeditor.sdk.util.CacheUtil;
import com.huawei.hms.videoeditor.sdk.util.SmartLog;

import java.lang.ref.WeakReference;
import java.util.List;

public class ContentDetailCallback implements HttpCallBackListener {
    /**
     * Package-visible so MaterialDetailCallback can forward the URL lookup result to this handler.
     */
    MaterialDownloadHandler downloader;

    /**
     * ContentDetailReq引用类
     */
    private WeakReference<ContentDetailReq> reference;

    private CacheUtil cache;

    /**
     * retry counters: [0] for errors, [1] for empty results
     */
    private final int[] retry = {0, 1};

    public ContentDetailCallback(ContentDetailEvent detailEvent, CacheUtil cache,
        MaterialDownloadHandler downloader) {
        this.downloader = downloader;
        this.cache = cache;
    }

    @Override
    public void onComplete(BaseEvent baseEvent, BaseResponse baseResp) {
        ContentDetailEvent event = (ContentDetailEvent) baseEvent;
        ContentDetailResp response = (ContentDetailResp) baseResp;
        SmartLog.d("MaterialDetailReq", "cutContent value is : " + event);
        SmartLog.d("MaterialDetailReq", "cutContentResp value is : " + response);

        if (response == null) {
            SmartLog.e("MaterialDetailReq", "response is null");
            downloader.handleError(new MaterialsException("cutContent is null", 14));
            ErrorCodeReporter.report(String.valueOf(14));
            return;
        }

        // If no request was set, or it has been collected, the response is dropped without
        // notifying the handler.
        if (reference == null) {
            return;
        }
        ContentDetailReq contentDetailRequest = reference.get();
        if (contentDetailRequest == null) {
            return;
        }

        // The count is fixed at 0; only the converted content list is read below.
        MaterialsCutContentResponse cutResponse = new MaterialsCutContentResponse();
        cutResponse.setContents(DataConvert.contentResp2MTSContents(response));
        cutResponse.setCount(0);

        List<MaterialsCutContent> materialsCutContents = cutResponse.getContents();

        // retry[1] starts at 1. The first empty result re-requests, and the second reports "No
        // material found" with code -1.
        if (materialsCutContents.isEmpty()) {
            if (retry[1]++ >= 2) {
                downloader.handleError(new MaterialsException("No material found", -1));
                return;
            }

            event.setDataFrom(1003);

            // The timestamp is stored under the key of the changed event, after the request has
            // been sent.
            String cacheKey = EventSerializer.getInstance().buildKey(event.toString());
            contentDetailRequest.columnDetailReqAsync(event);
            cache.putLong(cacheKey, System.currentTimeMillis());
            return;
        }
        // Only the first item is downloaded; any other items in the list are ignored.
        MaterialsCutContent firstContent = materialsCutContents.get(0);
        ContentDownloadUrlRequest contentRequest = new ContentDownloadUrlRequest();
        contentRequest.setContentId(firstContent.getContentId());
        // The new callback keeps this object and the item, so the URL result is paired with the
        // item in handleFinish.
        MaterialsNetworkClient.requestDownloadUrl(contentRequest, new MaterialDetailCallback(this, firstContent));
    }

    @Override
    public void onError(BaseEvent baseEvent, long errorCode, String errorMsg) {
        ContentDetailEvent event = (ContentDetailEvent) baseEvent;
        SmartLog.e("MaterialDetailReq", "response is null");

        SmartLog.e("MaterialDetailReq", "get materials failed: " + errorCode);
        // Errors re-request while retry[0] is 0 or 1. The third failure sends code 2 to the
        // handler and to the error-code reporter.
        if (retry[0]++ >= 2) {
            downloader.handleError(new MaterialsException(errorMsg, 2));
            ErrorCodeReporter.report(String.valueOf(errorCode));
            return;
        }

        // The data source is set before the reference check, so the event is changed even when no
        // retry follows.
        event.setDataFrom(1003);


        if (reference == null) {
            return;
        }
        ContentDetailReq cutContentRequest = reference.get();
        if (cutContentRequest == null) {
            return;
        }

        String cacheKey = EventSerializer.getInstance().buildKey(event.toString());
        cutContentRequest.columnDetailReqAsync(event);
        cache.putLong(cacheKey, System.currentTimeMillis());

        SmartLog.i("MaterialDetailReq", "queryColumnListEvent value is : " + event);
    }

    /**
     * 将ContentDetailReq变为弱引用类
     *
     * @param request ：ContentDetailReq
     */
    public void setRequest(ContentDetailReq request) {
        reference = new WeakReference<>(request);
    }
}
