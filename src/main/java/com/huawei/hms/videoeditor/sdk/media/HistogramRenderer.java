/*
 * Runs a downscaled copy of a frame through a fixed chain of GL colour passes and reads five
 * integer statistics back from a shader storage buffer into a caller-supplied ColorStats.
 * setColorStats must be called before render, which does nothing while no ColorStats is set. All
 * passes share one RenderParams that carries the frame info, the scaled texture, the storage
 * buffer and the output texture. The scratch texture grows but never shrinks. release frees the GL
 * objects, and the next render rebuilds them.
 */
package com.huawei.hms.videoeditor.sdk.media;

import android.opengl.GLES31;

import com.huawei.hms.videoeditor.sdk.engine.rendering.gles.GlesUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

public class HistogramRenderer
{

    /**
     * Cleared by release so that render recreates the passes and buffers lazily instead of using
     * freed GL names.
     */
    private boolean initialized = false;

    private SharpenPass sharpenPass;

    private ColorCurvePass colorCurvePass;

    private SaturationPass saturationPass;

    private HuePass huePass;

    private ExposurePass exposurePass;

    private CopyPass copyPass;

    /**
     * Reused by initResources after release, so frame info set earlier survives a release and
     * rebuild.
     */
    private RenderParams renderParams;

    private ColorStats colorStats;

    private int lutTexture = 0;
    private int lutWidth = 0;
    private int lutHeight = 0;
    /**
     * Copied into RenderParams on every render; the exposure pass runs only when it is 1 or more.
     */
    private int passIndex = 0;

    private static final int maxSide = 512; //统计部分渲染画面宽、高中最长边为512
    private static final int sampleSize = 128;
    private static final int lutSize = sampleSize;

    public HistogramRenderer() {
        initResources();
    }

    private void initResources() {

        copyPass = new CopyPass();
        sharpenPass = new SharpenPass();
        colorCurvePass = new ColorCurvePass();
        saturationPass = new SaturationPass();
        huePass = new HuePass();
        exposurePass = new ExposurePass();

        renderParams = renderParams == null ? new RenderParams() : renderParams;
        // Storage buffer size in bytes: (128 + 32) * 4 = 640, which is room for 160 four-byte
        // values.
        int shaderBufferSize = (sampleSize + 32) * 4;
        renderParams.storageBuffer =
                GlesUtils.createBuffer(shaderBufferSize, GLES31.GL_DYNAMIC_COPY);
        renderParams.sampleSize = sampleSize;

        renderParams.outputSize = lutSize;
        renderParams.outputTexture = GlesUtils.createTexture(lutSize, lutSize, GLES31.GL_RGBA16F);

        initialized = true;
    }

    public void setFrameInfo(FrameInfo info) {
        renderParams.frameWidth = (int) info.getWidth();
        renderParams.frameHeight = (int) info.getHeight();

        // Colour transfer 7 gives hdrType 1, 100 gives 2, and any other value gives 0.
        int hdrType = (info.getColorTransfer() == 7 ? 1 : 0);
        hdrType = (info.getColorTransfer() == 100 ? 2 : hdrType);
        renderParams.hdrType = hdrType;
        // Set to 1 here, where LutRenderer sets 0 for the same passes.
        renderParams.modeFlag = 1;
        renderParams.extraFlag = 0;
    }

    public void render(int texture, int width, int height)
    {
        // Precondition: render is a no-op until setColorStats supplies a target.
        if (colorStats == null) {
            return;
        }

        if (!initialized) {
            initResources();
        }

        RenderParams rp = renderParams;
        // Keeps the aspect ratio with the longer side capped at maxSide. For example, 1920x1080
        // becomes 512x(int)(512/1920*1080) = 512x288, and 1080x1920 becomes 288x512.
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
        // Clamps to at least 1 so that extreme aspect ratios such as 4000x2 never produce a
        // zero-sized target.
        rp.scaledWidth = rp.scaledWidth > 1 ? rp.scaledWidth : 1;
        rp.scaledHeight = rp.scaledHeight > 1 ? rp.scaledHeight : 1;

        // 纹理不存在或尺寸不足时重新创建
        if (lutTexture == 0 || lutWidth < rp.scaledWidth || lutHeight < rp.scaledHeight) {
            if (lutTexture > 0) {
                GlesUtils.deleteTexture(lutTexture);
            }
            // Each side only grows to the largest size seen so far. A 512x288 frame followed by a
            // 288x512 frame leaves a 512x512 texture, and a later 288x288 frame reuses it.
            lutWidth = lutWidth < rp.scaledWidth ? rp.scaledWidth : lutWidth;
            lutHeight = lutHeight < rp.scaledHeight ? rp.scaledHeight : lutHeight;
            lutTexture = GlesUtils.createTexture(lutWidth, lutHeight, GLES31.GL_RGBA16F);
            // scaledTexture is assigned only when the texture is recreated; otherwise it keeps the
            // texture created earlier.
            rp.scaledTexture = lutTexture;
        }
        rp.passIndex = passIndex;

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
        // The exposure pass is still bound and unbound when skipped, so the bind/unbind pairing
        // stays the same for every passIndex.
        if (rp.passIndex >= 1) {
            exposurePass.render(rp);
        }
        exposurePass.unbind();

        // 读取统计数据
        GLES31.glBindBuffer(GLES31.GL_SHADER_STORAGE_BUFFER, rp.storageBuffer);
        // Maps 20 bytes starting at byte offset 4, that is five ints after the first int of the
        // buffer; it must run after all passes have written the buffer.
        ByteBuffer statBuffer = (ByteBuffer) GLES31.glMapBufferRange(GLES31.GL_SHADER_STORAGE_BUFFER, 4, 5 * 4, GLES31.GL_MAP_READ_BIT);
        GlesUtils.checkGlError("glMapBufferRange");

        if (statBuffer != null) {
            statBuffer.order(ByteOrder.nativeOrder());
            IntBuffer sampling = statBuffer.asIntBuffer();
            // Each value is normalised by sampleSize - 1 = 127, so a stored 127 becomes 1.0 and 64
            // becomes about 0.504.
            colorStats.minValue = (sampling.get(0) / (float) (rp.sampleSize - 1));
            colorStats.maxValue = (sampling.get(1) / (float) (rp.sampleSize - 1));
            colorStats.midValue = (sampling.get(2) / (float) (rp.sampleSize - 1));

            float weight = sampling.get(3) / (float) (rp.sampleSize - 1);
            float barWidth = sampling.get(4) / (float) (rp.sampleSize - 1);
            // spread is the normalised fourth value minus the normalised fifth; if the map fails,
            // the previous ColorStats values are kept.
            colorStats.spread = weight - barWidth;
        }
        // Unmapped before unbinding so that the buffer can be written again by the next frame's
        // passes.
        GLES31.glUnmapBuffer(GLES31.GL_SHADER_STORAGE_BUFFER);
        GLES31.glBindBuffer(GLES31.GL_SHADER_STORAGE_BUFFER, 0);
    }

    /**
     * Stores the target by reference; render writes into this same object each frame.
     */
    public void setColorStats(ColorStats stats, int index) {
        this.colorStats = stats;
        this.passIndex = index;
    }

    /**
     * Deletes GL names only when non-zero and then zeroes them, so calling release twice does not
     * free anything twice.
     */
    public void release() {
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
        if (copyPass != null) {
            copyPass.release();
            copyPass = null;
        }
        initialized = false;
    }
}
