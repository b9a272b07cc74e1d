/*
 * Applies a saturation adjustment to the frame in the render context's framebuffer and draws the
 * result back into that framebuffer with SaturationShader. setSaturation maps a signed input to a
 * multiplier, which is stored until the next draw. draw binds the framebuffer, samples a texture
 * made from it, uploads the multiplier and then resets the GL bindings. release drops the shader
 * and must follow the last draw.
 */
package com.huawei.hms.videoeditor.sdk.media;

import android.opengl.GLES30;

import com.huawei.hms.videoeditor.sdk.RenderContext;

public class SaturationFilter extends FilterBase {

    private SaturationShader mProgram;

    private float saturationValue;

    /**
     * 接口方式 中间纹理
     */
    private int mTexId;

    private int mFboId;

    public SaturationFilter(int fboId) {
        this.mFboId = fboId;
        mProgram = new SaturationShader();
        // The default input of 1 maps to a stored value of 2.
        setSaturation(1f);
    }

    public void release() {
        mProgram.release();
        mProgram = null;
    }

    public void setSaturation(float saturation) {

        // Inputs up to 0 are scaled by 0.9, so -1 gives 0.1 rather than 0, and 0 gives 1. Positive
        // inputs add 1, so 0.5 gives 1.5.
        if (saturation <= 0f) {
            saturationValue = saturation * 0.9f + 1;
        } else {
            saturationValue = saturation + 1;
        }
    }

    public void draw(int width, int height, RenderContext renderContext) {
        if (!isSizeValid(width, height)) {
            //images or canvas' weight and height not allow all 0.
            LogHelper.logStringIntStringInt("width and height should not null, but width is :", width,
                "\t height is: ", height, "renderXxx_ColorSatur");
            return;
        }
        // The constructor's framebuffer id is overwritten from the context every frame, and an id
        // of 0 skips drawing.
        mFboId = renderContext.getFboId();
        if (mFboId == 0) {
            return;
        }
        LogHelper.logAppendInt(LogHelper.newBuilder("onDrawFrame@@@@111 mTexId:").append(mTexId).append(" mFboId: "),
            mFboId, "renderXxx_ColorSatur");
        // This texture is deleted at the end of draw, so a new one is made for each frame.
        mTexId = createTextureFromFbo(mFboId, width, height);
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, mFboId);
        GLES30.glViewport(0, 0, width, height);
        mProgram.useProgram();
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, mTexId);
        /**
         *  初始化顶点坐标
         */
        GLES30.glVertexAttribPointer(mProgram.getPositionHandle(), coordsPerVertex, GLES30.GL_FLOAT, false, vertexStride,
            vertexBuffer);
        /**
         * 顶点坐标索引
         */
        GLES30.glEnableVertexAttribArray(mProgram.getPositionHandle());
        /**
         *  按照指定格式载入顶点纹理坐标
         */
        GLES30.glVertexAttribPointer(mProgram.getTextureCoordHandle(), coordsPerVertex, GLES30.GL_FLOAT,
            false,
            vertexStride, textureBuffer);
        /**
         * 纹理坐标索引
         */
        GLES30.glEnableVertexAttribArray(mProgram.getTextureCoordHandle());
        /**
         * 滤镜修改
         */
        mProgram.setSaturation(saturationValue);
        // Both attributes and the saturation uniform must be set before drawing. The calls after
        // it unbind everything, so later passes start from unbound state.
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, vertexCount);
        GLES30.glDisableVertexAttribArray(mProgram.getPositionHandle());
        GLES30.glDisableVertexAttribArray(mProgram.getTextureCoordHandle());
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
        GLES30.glUseProgram(0);
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
        GLES30.glDeleteTextures(1, new int[] {mTexId}, 0);
    }
}
