/*
 * Handles responses to a column content list request, converts them to a TemplateResponse and
 * passes them to the caller's callback. When a result is empty, stale or failed, it re-sends the
 * request with data source 1003 through the weakly held ColumnContentListReq. Request times are
 * cached under serialized event keys. A result whose key was requested within the last ten minutes
 * is delivered directly. Otherwise it is delivered and a refresh is sent, whose result then
 * arrives through onUpdate. setRequest must be called before responses arrive; without it,
 * responses with a body are dropped and no retry is sent.
 */
package com.huawei.hms.videoeditor.sdk.media;

import com.huawei.hms.videoeditor.common.network.http.ability.component.http.accessor.BaseEvent;
import com.huawei.hms.videoeditor.common.network.http.ability.component.http.accessor.BaseResponse;
import com.huawei.hms.videoeditor.common.network.http.ability.component.http.accessor.HttpCallBackListener;
import com.huawei.hms.videoeditor.materials.HVEMaterialsResponseCallback;
import com.huawei.hms.videoeditor.materials.TemplateContent;
import com.huawei.hms.videoeditor.materials.TemplateResponse;
import com.huawei.hms.videoeditor.sdk.hianalytics.imp.ErrorCodeReporter;
import com.huawei.hms.videoeditor.sdk.materials.network.exception.MaterialsException;
import com.huawei.hms.videoeditor.sdk.materials.network.inner.resp.material.columncontent.ColumnContentListEvent;
import com.huawei.hms.videoeditor.sdk.materials.network.inner.resp.material.columncontent.ColumnContentListReq;
import com.huawei.hms.videoeditor.sdk.materials.network.inner.resp.material.columncontent.ColumnContentListResp;
import com.huawei.hms.videoeditor.sdk.materials.network.utils.DataConvert;
import com.huawei.hms.videoeditor.sdk.util.CacheUtil;
import com.huawei.hms.videoeditor.sdk.util.SmartLog;

import java.lang.ref.WeakReference;
import java.util.List;

public class ColumnContentCallback implements HttpCallBackListener {

    private CacheUtil cache;

    private WeakReference<ColumnContentListReq> requestReference;

    /**
     * template call back
     */
    private HVEMaterialsResponseCallback<TemplateResponse> callback;

    /**
     * 设置拼接后的key
     */
    private String cacheKey;

    /**
     * retry counters: [0] for errors, [1] for empty or refreshed results
     */
    private final int[] retry = {0, 0};

    /**
     * whether the next result is delivered as an update
     */
    private final boolean[] deliverAsUpdate = {false};

    public ColumnContentCallback(CacheUtil cache,
        HVEMaterialsResponseCallback<TemplateResponse> callback, ColumnContentListEvent columnContentListEvent) {
        this.cache = cache;
        this.callback = callback;
        // The freshness check reads this key; a refresh moves it to the changed event's key.
        cacheKey = EventSerializer.getInstance().buildKey(columnContentListEvent.toString());
    }

    /**
     * 将ColumnContentListReq变为弱引用类
     *
     * @param request ：ColumnContentListReq
     */
    public void setRequest(ColumnContentListReq request) {
        // Because the reference is weak, the request can be collected once nothing else holds it,
        // and from then on responses are neither delivered nor retried.
        this.requestReference = new WeakReference(request);
    }

    @Override
    public void onComplete(BaseEvent baseEvent, BaseResponse baseResp) {
        ColumnContentListEvent event = (ColumnContentListEvent) baseEvent;
        ColumnContentListResp response = (ColumnContentListResp) baseResp;
        LogHelper.logStringObject("onComplete: ", response, "ChildColumnReq");
        if (response == null) {
            SmartLog.e("ChildColumnReq", "response is null");
            callback.onError(new MaterialsException("cutContent is null", 14));
            return;
        }

        // The network flag is recorded before the request-reference check, so it is updated even
        // when the result is then dropped.
        CacheSettings.getInstance().setFromNetwork(response.isFromNetWork());

        TemplateResponse templateResponse = DataConvert.templateResp2templateResponse(response);
        List<TemplateContent> templateContents = templateResponse.getContents();

        if (requestReference == null) {
            return;
        }

        ColumnContentListReq request = requestReference.get();
        if (request == null) {
            return;
        }

        // The empty-result path and the stale-refresh path share retry[1]. Starting at 0, the
        // first two hits re-request and the third finishes with the response, so at most two
        // follow-up requests are sent.
        if (templateContents.isEmpty()) {
            if (retry[1]++ >= 2) {
                callback.onFinish(templateResponse);
                return;
            }

            event.setDataFrom(1003);
            // The key is rebuilt after the data source changes, and the timestamp is stored under
            // that new key after the request is sent, so the follow-up response is checked against
            // this moment.
            cacheKey = EventSerializer.getInstance().buildKey(event.toString());
            request.columnContentReqAsync(event);
            cache.putLong(cacheKey, System.currentTimeMillis());
            return;
        }

        SmartLog.d("ChildColumnReq",
            "columnId is: " + event.getColumnId() + "; materialsCutContents value is : " + templateContents
                .size());

        // 10 * 60 * 1000 is 600000 ms, or ten minutes. -1 is passed as the default for a missing
        // time.
        if (System.currentTimeMillis() - cache.getLong(cacheKey, -1) <= 10 * 60 * 1000) {
            // Only the stale branch below sets deliverAsUpdate, so the refreshed result arrives
            // once through onUpdate and the flag then resets.
            if (deliverAsUpdate[0]) {
                callback.onUpdate(templateResponse);
                deliverAsUpdate[0] = false;
            } else {
                callback.onFinish(templateResponse);
            }
        } else {
            // The stale result is delivered first so the caller gets content at once; the refresh
            // sent below may then replace it through onUpdate.
            callback.onFinish(templateResponse);

            if (retry[1]++ >= 2) {
                return;
            }

            event.setDataFrom(1003);
            cacheKey = EventSerializer.getInstance().buildKey(event.toString());
            request.columnContentReqAsync(event);

            deliverAsUpdate[0] = true;
            cache.putLong(cacheKey, System.currentTimeMillis());
        }
    }

    @Override
    public void onError(BaseEvent baseEvent, long errorCode, String errorMsg) {
        ColumnContentListEvent event = (ColumnContentListEvent) baseEvent;
        SmartLog.e("ChildColumnReq", "materials lists return error: " + errorCode);
        // Error 104003 is passed on at once as MaterialsException code 7, with no retry.
        if (errorCode == 104003) {
            callback.onError(new MaterialsException(errorMsg, 7));
            SmartLog.e("ChildColumnReq", "materials lists return errorMsg: " + errorMsg);
            ErrorCodeReporter.report(String.valueOf(errorCode));
            return;
        }
        // Other errors re-request while retry[0] is 0 or 1; the third failure is reported as code
        // 2.
        if (retry[0]++ >= 2) {
            callback.onError(new MaterialsException(errorMsg, 2));
            ErrorCodeReporter.report(String.valueOf(errorCode));
        } else {
            event.setDataFrom(1003);
            // This local key shadows the field, so the timestamp is stored for the changed event
            // while the freshness check in onComplete keeps reading the field's key.
            String cacheKey = EventSerializer.getInstance().buildKey(event.toString());


            if (requestReference == null) {
                return;
            }
            ColumnContentListReq contentListRequest = requestReference.get();
            if (null == contentListRequest) {
                return;
            }

            contentListRequest.columnContentReqAsync(event);
            cache.putLong(cacheKey, System.currentTimeMillis());

            SmartLog.d("ChildColumnReq", "columnContentListEvent value is : " + event);
        }
    }
}
