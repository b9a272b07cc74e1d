/*
 * Applies a colour temperature adjustment to the frame in the render context's framebuffer and
 * draws the result back into that same framebuffer with TemperatureShader. setTemperature maps a
 * signed input to a temperature value, which is stored until the next draw. draw binds the
 * framebuffer, samples a texture made from it, uploads the temperature with intensity and tint
 * both fixed at 1.0, and then resets the GL bindings. release drops the shader, so it must follow
 * the last draw.
 */
package com.huawei.hms.videoeditor.sdk.media;

import android.opengl.GLES30;

import com.huawei.hms.videoeditor.sdk.RenderContext;

public class ColorTemperatureFilter extends FilterBase {
    private TemperatureShader mProgram;

    private int mFboId;

    private float colorTemperature = 6500f;

    private float intensity = 1.0f;

    private float tint = 1.0f;

    /**
     * 接口方式 中间纹理
     */
    private int mTexId;

    public ColorTemperatureFilter(int fboId) {
        this.mFboId = fboId;
        mProgram = new TemperatureShader();
    }

    public void release() {
        mProgram.release();
        mProgram = null;
    }

    /**
     * Positive inputs lower the value with a slope of 1600 and other inputs raise it with a slope
     * of 12000, so 1 gives 4900, 0 gives 6500 and -1 gives 18500.
     */
    public void setTemperature(float temperature) {
        if (temperature > 0) {
            colorTemperature = 6500 - (temperature * 1600);
        } else {
            colorTemperature = 6500 - (temperature * 12000);
        }
    }

    public void draw(int width, int height, RenderContext renderContext) {
        if (!isSizeValid(width, height)) {
            //images or canvas' weight and height not allow all 0.
            LogHelper.logStringIntStringInt("width and height should not null, but width is :", width,
                "\t height is: ", height, "renderXxx_ColorTempe");
            return;
        }
        // The framebuffer id given to the constructor is replaced from the context on every draw,
        // and an id of 0 skips the frame.
        mFboId = renderContext.getFboId();
        if (mFboId == 0) {
            return;
        }
        LogHelper.logAppendInt(LogHelper.newBuilder("onDrawFrame@@@@111 mTexId:").append(mTexId).append(" mFboId: "),
            mFboId, "renderXxx_ColorTempe");
        // The texture made from the framebuffer here is deleted at the end of this draw, so a new
        // one is created for each frame.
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
        mProgram.setTemperature(colorTemperature, intensity, tint);
        // Both attributes must be enabled and the temperature uniforms set before this call. The
        // calls after it reset the attributes, texture, program and framebuffer to 0, so later
        // passes start from unbound state.
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, vertexCount);
        GLES30.glDisableVertexAttribArray(mProgram.getPositionHandle());
        GLES30.glDisableVertexAttribArray(mProgram.getTextureCoordHandle());
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
        GLES30.glUseProgram(0);
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
        GLES30.glDeleteTextures(1, new int[] {mTexId}, 0);
    }
}
