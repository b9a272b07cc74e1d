/*
 * Reacts to a finished model download: true builds an AIImageEditAnalyzer from the loader's
 * application and settings, passes it to the loader's callback and reports success; false sends
 * error 0 to the callback, if one is set.
 */
package com.huawei.hms.videoeditor.ai.imageedit;

import com.huawei.hmf.tasks.OnSuccessListener;

class ModelDownloadListener implements OnSuccessListener {
    final AIImageEditLoader loader;

    ModelDownloadListener(AIImageEditLoader loader) {
        this.loader = loader;
    }

    public void onSuccess(Object obj) {
        if (((Boolean) obj).booleanValue()) {
            this.loader.callback.createImageEditAnalyzer(AIImageEditAnalyzer.create(this.loader.context.application, this.loader.settings));
            this.loader.callback.onDownloadSuccess();
            return;
        }
        AIImageEditAnalyzerFactory.AIImageEditCallback callback = this.loader.callback;
        if (callback != null) {
            callback.onError(0, "Model not exist");
        }
    }
}
