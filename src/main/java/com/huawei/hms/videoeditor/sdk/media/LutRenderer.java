/*
 * Runs a frame through a fixed chain of GL colour passes, ending with a vignette pass, and exposes
 * the result as a lutSize-square output texture. The frame is first copied into a scratch texture
 * that is downscaled so its longer side is at most 512. The passes all read and write one shared
 * RenderParams, which holds the frame info, the scaled texture, a storage buffer and the output
 * texture. Compared with HistogramRenderer, it sets modeFlag 0, always runs the exposure pass,
 * adds a vignette pass and reads nothing back from the storage buffer.
 */
package com.huawei.hms.videoeditor.sdk.media;

import android.opengl.GLES31;

import com.huawei.hms.videoeditor.sdk.engine.rendering.gles.GlesUtils;

public class LutRenderer implements TextureRenderer
{

    private boolean initialized = false;

    private SharpenPass sharpenPass;

    private ColorCurvePass colorCurvePass;

    private SaturationPass saturationPass;

    private HuePass huePass;

    private ExposurePass exposurePass;

    private VignettePass vignettePass;

    private CopyPass copyPass;

    private RenderParams renderParams;

    private int lutTexture = 0;
    private int lutWidth = 0;
    private int lutHeight = 0;

    /**
     * Used to cap the copied frame's longer side, so the passes work on at most 512 pixels on that
     * side whatever the source resolution.
     */
    private static final int maxSide = 512; //统计部分渲染画面宽、高中最长边为512
    private static final int sampleSize = 128;
    private static final int lutSize = sampleSize;

    public LutRenderer() {
        initResources();
    }

    private void initResources() {

        copyPass = new CopyPass();
        sharpenPass = new SharpenPass();
        colorCurvePass = new ColorCurvePass();
        saturationPass = new SaturationPass();
        huePass = new HuePass();
        exposurePass = new ExposurePass();
        vignettePass = new VignettePass();

        // The same RenderParams object is kept across release and rebuild, so values set by
        // setFrameInfo survive a rebuild.
        renderParams = renderParams == null ? new RenderParams() : renderParams;
        int shaderBufferSize = (sampleSize + 32) * 4;
        renderParams.storageBuffer =
                GlesUtils.createBuffer(shaderBufferSize, GLES31.GL_DYNAMIC_COPY);
        renderParams.sampleSize = sampleSize;

        renderParams.outputSize = lutSize;
        renderParams.outputTexture = GlesUtils.createTexture(lutSize, lutSize, GLES31.GL_RGBA16F);

        initialized = true;
    }

    @Override
    public void setFrameInfo(FrameInfo info) {
        renderParams.frameWidth = (int) info.getWidth();
        renderParams.frameHeight = (int) info.getHeight();

        // Colour transfer 7 gives hdrType 1, 100 gives 2, and any other value gives 0.
        int hdrType = (info.getColorTransfer() == 7 ? 1 : 0);
        hdrType = (info.getColorTransfer() == 100 ? 2 : hdrType);
        renderParams.hdrType = hdrType;
        // modeFlag 0 is the value shared with the passes for this renderer; HistogramRenderer sets
        // 1 on the same field.
        renderParams.modeFlag = 0;
        renderParams.extraFlag = 0;
    }

    @Override
    public void render(int texture, int width, int height)
    {

        // Rebuilds passes, storage buffer and output texture when render runs after release.
        if (!initialized) {
            initResources();
        }

        RenderParams rp = renderParams;
        // Example: 720x1280 is portrait and taller than 512, so it becomes (int)(512/1280*720) =
        // 288 wide by 512 high; 400x300 stays 400x300.
        if (height >= width) {
            if (height > maxSide) {
                rp.scaledWidth = (int) ((float)maxSide / height*width);
                rp.scaledHeight = maxSide;
            } else {
                rp.scaledWidth = width;
                rp.scaledHeight = height;
            }
        } else {
            if (width > maxSide) {
                rp.scaledWidth = maxSide;
                rp.scaledHeight = (int) ((float)maxSide / width*height);
            } else {
                rp.scaledWidth = width;
                rp.scaledHeight = height;
            }
        }
        rp.scaledWidth = rp.scaledWidth > 1 ? rp.scaledWidth : 1;
        rp.scaledHeight = rp.scaledHeight > 1 ? rp.scaledHeight : 1;

        // 纹理不存在或尺寸不足时重新创建
        if (lutTexture == 0 || lutWidth < rp.scaledWidth || lutHeight < rp.scaledHeight) {
            if (lutTexture > 0) {
                GlesUtils.deleteTexture(lutTexture);
            }
            // Each side only grows to the largest size seen so far, so a later smaller frame
            // reuses the texture and uses only part of it.
            lutWidth = lutWidth < rp.scaledWidth ? rp.scaledWidth : lutWidth;
            lutHeight = lutHeight < rp.scaledHeight ? rp.scaledHeight : lutHeight;
            lutTexture = GlesUtils.createTexture(lutWidth, lutHeight, GLES31.GL_RGBA16F);
            rp.scaledTexture = lutTexture;
        }

        copyPass.bind();
        copyPass.copyTexture(texture, width, height, rp.scaledTexture, rp.scaledWidth, rp.scaledHeight);
        copyPass.unbind();

        sharpenPass.bind();
        sharpenPass.render(rp);
        sharpenPass.unbind();

        colorCurvePass.bind();
        colorCurvePass.render(rp);
        colorCurvePass.unbind();

        saturationPass.bind();
        saturationPass.render(rp);
        saturationPass.unbind();

        huePass.bind();
        huePass.render(rp);
        huePass.unbind();

        exposurePass.bind();
        // The exposure pass runs on every frame here, with no pass-index check.
        exposurePass.render(rp);
        exposurePass.unbind();

        // The vignette pass runs last, after the exposure pass.
        vignettePass.bind();
        vignettePass.render(rp);
        vignettePass.unbind();
    }

    @Override
    public int getLutSize() {
        // The output texture is lutSize x lutSize, that is 128 x 128.
        return lutSize;
    }

    @Override
    public int getOutputTexture() {
        // Returns 0 after release until the next render rebuilds the resources.
        return renderParams.outputTexture;
    }

    @Override
    public void release() {
        // Deletes only non-zero GL names and zeroes them, and nulls each pass, so a second release
        // does nothing.
        if (renderParams.storageBuffer != 0) {
            GlesUtils.deleteBuffer(renderParams.storageBuffer);
            renderParams.storageBuffer = 0;
        }
        if (renderParams.outputTexture > 0) {
            GlesUtils.deleteTexture(renderParams.outputTexture);
            renderParams.outputTexture = 0;
        }
        if (lutTexture > 0) {
            GlesUtils.deleteTexture(lutTexture);
            lutTexture = 0;
        }

        if (sharpenPass != null) {
            sharpenPass.release();
            sharpenPass = null;
        }
        if (colorCurvePass != null) {
            colorCurvePass.release();
            colorCurvePass = null;
        }
        if (saturationPass != null) {
            saturationPass.release();
            saturationPass = null;
        }

        if (huePass != null) {
            huePass.release();
            huePass = null;
        }
        if (exposurePass != null) {
            exposurePass.release();
            exposurePass = null;
        }

        if (vignettePass != null) {
            vignettePass.release();
            vignettePass = null;
        }

        if (copyPass != null) {
            copyPass.release();
            copyPass = null;
        }
        // Clearing this makes the next render recreate everything that was freed above.
        initialized = false;
    }
}
