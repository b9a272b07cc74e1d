/*
 * Receives the results of an AI hair-dyeing job for one visible asset and turns each result into a
 * hair-dyeing effect on that asset, reporting the outcome through the supplied
 * HVEAIProcessCallback. A bitmap result arrives in applyBitmap, which builds the effect through
 * EffectFactory and adds it. A file result arrives in onResultPath, which replaces any existing
 * hair-dyeing effect and points the asset's lane slot at the new file. Progress is forwarded
 * unchanged. Errors are forwarded, and three error codes are also logged with the time elapsed
 * since construction.
 */
package com.huawei.hms.videoeditor.sdk.media;

import android.graphics.Bitmap;

import com.huawei.hms.videoeditor.common.network.http.ability.component.http.accessor.EffectFactory;
import com.huawei.hms.videoeditor.sdk.HuaweiVideoEditor;
import com.huawei.hms.videoeditor.sdk.ai.HVEAIProcessCallback;
import com.huawei.hms.videoeditor.sdk.ai.dotting.AIDottingUtil;
import com.huawei.hms.videoeditor.sdk.asset.HVEAsset;
import com.huawei.hms.videoeditor.sdk.asset.HVEVisibleAsset;
import com.huawei.hms.videoeditor.sdk.effect.HVEEffect;
import com.huawei.hms.videoeditor.sdk.effect.impl.HairDyeingEffect;
import com.huawei.hms.videoeditor.sdk.engine.ai.listener.AiEffectListener;
import com.huawei.hms.videoeditor.sdk.lane.HVEVideoLane;
import com.huawei.hms.videoeditor.sdk.util.FileIdUtil;
import com.huawei.hms.videoeditor.sdk.util.SmartLog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class HairDyeingCallback implements AiEffectListener {

    /**
     * The asset is held weakly, so every handler re-reads it and stops if it has been collected.
     */
    private WeakReference<HVEVisibleAsset> assetRef;

    private HVEAIProcessCallback callback;

    private String colorMapPath;

    private String colorAssetPath;

    private int strength;

    /**
     * Captured at construction, so the consumingTime in reportError covers the whole job from when
     * this listener was created.
     */
    private long startTime = System.currentTimeMillis();

    /**
     * Cached once in the constructor so that reportError and both result handlers still have the
     * path after the weak asset reference clears.
     */
    private String assetPath;

    public HairDyeingCallback(HVEVisibleAsset asset, HVEAIProcessCallback callback, int strength, String colorMapPath, String colorAssetPath) {
        this.assetRef = new WeakReference<>(asset);
        this.callback = callback;
        HVEAsset hveAsset = this.assetRef.get();
        if (hveAsset != null) {
            assetPath = hveAsset.getPath();
        }
        this.colorMapPath = colorMapPath;
        this.colorAssetPath = colorAssetPath;
        this.strength = strength;
    }

    @Override
    public void onStatus(String status) {
    }

    @Override
    public void applyBitmap(Bitmap bitmap) {
        // Copies into a mutable ARGB_8888 bitmap, so the effect owns pixels separate from the
        // caller's bitmap.
        Bitmap firstResult = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (firstResult == null) {
            SmartLog.e("MyHairDyeingCallback", "addHairDyeingEffect: firstResult is null.");
            callback.onError(20101, "addHairDyeingEffect: firstResult is null.");
            return;
        }
        HVEVisibleAsset weakVisibleAsset = this.assetRef.get();
        if (weakVisibleAsset == null) {
            callback.onError(20101,
                    "addHairDyeingEffect: weakVisibleAsset.get() is null.");
            return;
        }
        WeakReference<HuaweiVideoEditor> editor = weakVisibleAsset.getEditorReference();
        HVEEffect.Options options = new HVEEffect.Options("hairDyeing", "", "");
        HVEEffect effect = EffectFactory.createEffect(editor, options);
        if (effect == null) {
            SmartLog.e("MyHairDyeingCallback", "addHairDyeingEffect: create effect failed");
            callback.onError(20101, "addHairDyeingEffect: create effect failed");
            return;
        }
        if (!(effect instanceof HairDyeingEffect)) {
            return;
        }

        // The effect is keyed by a file id derived from the path cached at construction, not from
        // the asset's current path.
        HairDyeingEffect hairDyeingEffect = (HairDyeingEffect) effect;
        File assetFile = new File(assetPath);
        String fileName = FileIdUtil.getFileId(assetFile, true);

        hairDyeingEffect.setAssetId(fileName);
        hairDyeingEffect.setStrongestBitmap(firstResult);
        hairDyeingEffect.setColoMapPath(colorMapPath);
        hairDyeingEffect.setColorAssetPath(colorAssetPath);
        hairDyeingEffect.setStrength(strength);
        // The weak referent is read again because it can be cleared between the first check and
        // this point; both checks report the same error code.
        HVEVisibleAsset hveVisibleAsset = assetRef.get();
        if (hveVisibleAsset == null) {
            callback.onError(20101,
                    "addHairDyeingEffect: weakVisibleAsset.get() is null.");
            return;
        }

        // onSuccess fires only when the asset accepts the effect; a rejected add goes to onError
        // instead.
        boolean addEffect = hveVisibleAsset.addEffectInternal(effect);
        if (addEffect) {
            callback.onSuccess();
        } else {
            callback.onError(20101,
                    "addHairDyeingEffect: addHairDyeingEffectImpl failed.");
        }
    }

    @Override
    public void onResultPath(String path) {
        SmartLog.d("MyHairDyeingCallback", "path: " + path);
        // If the asset, the editor reference or the editor itself is gone, the path result is
        // dropped without calling the callback.
        HVEVisibleAsset hveVisibleAsset = assetRef.get();
        if (hveVisibleAsset == null) {
            return;
        }

        WeakReference<HuaweiVideoEditor> editor = hveVisibleAsset.getEditorReference();
        if (editor == null) {
            return;
        }

        HuaweiVideoEditor videoEditor = editor.get();
        if (videoEditor == null) {
            return;
        }

        HairDyeingEffect hairDyeingEffect = new HairDyeingEffect(editor, new HVEEffect.Options("hairDyeing", "", ""));
        String hveVisibleAssetPath = hveVisibleAsset.getPath();
        // After one dyeing, the asset's path is a result file (see the replaceAssetPath call
        // below), so an existing effect's origin image path is reused to keep pointing at the
        // source image.
        List<HVEEffect> effects = hveVisibleAsset.getEffectsWithType(HVEEffect.HVEEffectType.HAIR_DYEING);
        if (!effects.isEmpty()) {
            HairDyeingEffect existingEffect = (HairDyeingEffect) effects.get(0);
            hveVisibleAssetPath = existingEffect.getOriginImagePath();
        }
        File assetFile = new File(assetPath);
        String fileName = FileIdUtil.getFileId(assetFile, true);
        hairDyeingEffect.setAssetId(fileName);
        hairDyeingEffect.setColoMapPath(colorMapPath);
        hairDyeingEffect.setColorAssetPath(colorAssetPath);
        hairDyeingEffect.setStrength(strength);
        hairDyeingEffect.setOriginImagePath(hveVisibleAssetPath);
        hairDyeingEffect.setPath(path);
        // Replaces rather than adds, so an asset keeps at most one hair-dyeing effect across
        // repeated runs.
        hveVisibleAsset.replaceEffectOfType(hairDyeingEffect, HVEEffect.HVEEffectType.HAIR_DYEING);
        HVEVideoLane hveVideoLane = videoEditor.getTimeLine().getVideoLane(hveVisibleAsset.getLaneIndex());
        // Swaps the media at the asset's index on its lane for the result file, then fetches the
        // asset at that index again and refreshes it, because the lane may now hold a different
        // object there.
        hveVideoLane.replaceAssetPath(path, hveVisibleAsset.getIndex(), false);
        HVEVisibleAsset visibleAsset = (HVEVisibleAsset) hveVideoLane.getAssetByIndex(hveVisibleAsset.getIndex());
        visibleAsset.refresh();
        callback.onSuccess();
    }

    @Override
    public void reportProgress(int progress) {
        callback.onProgress(progress);
    }

    @Override
    public void reportError(int errorCode, String errorMessage) {
        callback.onError(errorCode, errorMessage);
        // Elapsed milliseconds since construction, measured after the error has already been
        // forwarded.
        long consumingTime = System.currentTimeMillis() - startTime;
        // Only codes 20101, 20105 and 20112 are logged, each with its own two-digit tag; any other
        // code is only forwarded.
        switch (errorCode) {
            case 20101:
                AIDottingUtil.omDotting(assetPath, "AiColor_Color", "01", consumingTime);
                break;
            case 20105:
                AIDottingUtil.omDotting(assetPath, "AiColor_Color", "05", consumingTime);
                break;
            case 20112:
                AIDottingUtil.omDotting(assetPath, "AiColor_Color", "12", consumingTime);
                break;
            default:
                break;
        }
    }
}
