/*
 * Wraps an Android MediaCodec video encoder that takes its input from a Surface and hands out
 * encoded output buffers. setupEncoder picks a software or hardware codec using the device
 * profile, and retries with hardware if the software attempt fails. Before configuring,
 * createCodec writes the colour standard, bitrate and profile keys into the caller's MediaFormat.
 * After a successful setup, callers draw into getInputSurface, drain output with
 * dequeueOutputBuffer, getOutputBuffer and releaseOutputBuffer, then call signalEndOfInput and
 * release. Every codec-touching method first checks whether the codec exists, so calls made before
 * setup or after release return -1, null or nothing.
 */
package com.huawei.hms.videoeditor.sdk.media;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.view.Surface;

import com.huawei.hms.videoeditor.sdk.util.CodecUtil;
import com.huawei.hms.videoeditor.sdk.util.DeviceProfile;
import com.huawei.hms.videoeditor.sdk.util.SmartLog;
import com.huawei.hms.videoeditor.sdk.util.StaticMetadataParser;

import java.io.IOException;
import java.nio.ByteBuffer;

public class HwVideoEncoder implements VideoEncoder
{

    /**
     * Non-null only between a successful createCodec and release; a failed setup leaves it null.
     */
    private MediaCodec codec;
    /**
     * Created by the codec after configure; callers render frames into it instead of queueing
     * input buffers.
     */
    private Surface inputSurface;

    @Override
    public boolean setupEncoder(MediaFormat format, int hdrFlag)
    {
        // 是否要用软编
        boolean useSoftEncoder = DeviceProfile.getInstance().isUseSoftEncoder();

        // The hardware retry happens only when software was attempted first. When the profile
        // already chose hardware, one failure returns false.
        if (createCodec(format,useSoftEncoder,hdrFlag)){
            return true;
        }

        // 软编创建失败，尝试创建硬编
        if (useSoftEncoder){
            SmartLog.w("HwVideoEncoder", "create soft encoder failed, try creating hardware encoder");
            return createCodec(format,false,hdrFlag);
        }

        return false;
    }

    @Override
    public void release() {
        // The codec is released before its input surface, and both fields are nulled so that later
        // calls fall into the null checks.
        if (codec != null){
            codec.release();
            codec = null;
        }
        if (inputSurface != null){
            inputSurface.release();
            inputSurface = null;
        }
    }

    @Override
    public void signalEndOfInput() {
        if (codec == null){
            return;
        }
        // Surface input has no input buffers to flag, so end of stream is signalled on the codec
        // directly.
        codec.signalEndOfInputStream();
    }

    /**
     * 设置色域与传输特性：HDR 使用 BT2020/ST2084，否则使用 BT709/SDR
     */
    private void applyColorStandard(MediaFormat format, int hdrFlag)
    {
        // Only hdrFlag 1 selects the HDR colour keys; every other value, including the 0 forced
        // for software codecs, writes the SDR keys.
        if (hdrFlag == 1) {
            format.setInteger(MediaFormat.KEY_COLOR_STANDARD, MediaFormat.COLOR_STANDARD_BT2020);
            format.setInteger(MediaFormat.KEY_COLOR_TRANSFER, MediaFormat.COLOR_TRANSFER_ST2084);
            SmartLog.i("HwVideoEncoder",
                    "set KEY_COLOR_STANDARD:COLOR_STANDARD_BT2020, KEY_COLOR_TRANSFER:COLOR_TRANSFER_ST2084");
            return;
        }
        format.setInteger(MediaFormat.KEY_COLOR_STANDARD, MediaFormat.COLOR_STANDARD_BT709);
        format.setInteger(MediaFormat.KEY_COLOR_TRANSFER, MediaFormat.COLOR_TRANSFER_SDR_VIDEO);
        SmartLog.i("HwVideoEncoder",
                "set KEY_COLOR_STANDARD:COLOR_STANDARD_BT709, KEY_COLOR_TRANSFER:COLOR_TRANSFER_SDR_VIDEO");
    }

    /**
     * useSoftCodec selects the software AVC codec. The format is modified in place, so the
     * caller's object keeps the color, bitrate and profile keys written here.
     */
    private boolean createCodec(MediaFormat format, boolean useSoftCodec, int hdrFlag)
    {
        // KEY_MIME is required; without it no codec is created and setup fails.
        String codecType = format.getString(MediaFormat.KEY_MIME);
        if (codecType == null) {
            return false;
        }

        try {
            if (useSoftCodec) {
                SmartLog.i("HwVideoEncoder", "use soft codec " + codecType);
                String codecAvc = CodecUtil.getSoftCodecName(MediaFormat.MIMETYPE_VIDEO_AVC);
                SmartLog.i("HwVideoEncoder", "init create soft codec " + codecAvc);
                this.codec = MediaCodec.createByCodecName(codecAvc);
                // The software path always creates the AVC software codec and forces hdrFlag to 0,
                // so the colour and profile steps below take their SDR branches.
                hdrFlag = 0; // 软编不进行HDR编码
            } else {
                SmartLog.i("HwVideoEncoder", "init create system codec with " + codecType);
                this.codec = MediaCodec.createEncoderByType(codecType);
            }

            // Colour, bitrate and profile keys are written after the codec exists, because the
            // bitrate and profile choices depend on its capabilities and name.
            applyColorStandard(format, hdrFlag);

            MediaCodecInfo.CodecCapabilities codecCapabilities = codec.getCodecInfo()
                    .getCapabilitiesForType(codecType);

            // set bitrate
            applyBitrate(format, codecCapabilities, codecType);

            // whether add hdr profile
            applyHdrProfile(format, codecCapabilities, hdrFlag);

            SmartLog.d("HwVideoEncoder", "setupVideoEncoder " + format);
            // The standard MediaCodec order is configure, then createInputSurface, then start; the
            // input surface must be created after configure and before start.
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            this.inputSurface = codec.createInputSurface();
            codec.start();
            return true;
        } catch(MediaCodec.CodecException cex) {
            SmartLog.w("HwVideoEncoder", "init failed CodecException " + cex.getMessage());
        } catch(IllegalStateException isex) {
            SmartLog.w("HwVideoEncoder", "init failed IllegalStateException" + isex.getMessage());
        } catch(IOException ex) {
            SmartLog.w("HwVideoEncoder", "init failed IOException" + ex.getMessage());
        }

        // Any failure after the codec was created releases it and clears the surface field, so the
        // failed state matches the never-set-up state.
        if (codec != null){
            codec.release();
            codec = null;
        }

        this.inputSurface = null;
        return false;
    }

    public MediaFormat getOutputFormat()
    {
        if (codec == null){
            return null;
        }

        // Returns null before setup or after release.
        return codec.getOutputFormat();
    }

    /**
     * 设置码率
     */
    private void applyBitrate(MediaFormat format, MediaCodecInfo.CodecCapabilities codecCapabilities,
                              String codecType){
        // Width, height and frame rate must already be in the format; CodecUtil derives the
        // bitrate from them and the codec's capabilities.
        int width = format.getInteger(MediaFormat.KEY_WIDTH);
        int height = format.getInteger(MediaFormat.KEY_HEIGHT);
        int frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
        int bitrate = CodecUtil.getBitrate(codecCapabilities, codecType, width, height, frameRate);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
    }

    /**
     * 设置编码 profile 与 level
     * HDR 时写入 hdr-static-info 并选用 Main10 profile
     */
    private void applyHdrProfile(MediaFormat format, MediaCodecInfo.CodecCapabilities codecCapabilities,
                                 int hdrFlag)
    {
        if (codec == null){
            return;
        }
        // set hdr profile
        if (hdrFlag == 1) {
            // The static HDR info is written whenever hdrFlag is 1, even if no Main10 profile is
            // found below.
            format.setByteBuffer(MediaFormat.KEY_HDR_STATIC_INFO, StaticMetadataParser.getHdrStaticInfo());
            // Uses the level of the first capability entry that offers HEVC Main10 and stops
            // there; if none matches, profile and level stay unset.
            for (int index = 0; index < codecCapabilities.profileLevels.length; ++index) {
                if (codecCapabilities.profileLevels[index].profile == MediaCodecInfo
                        .CodecProfileLevel.HEVCProfileMain10) {
                    format.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10);
                    format.setInteger(MediaFormat.KEY_LEVEL,codecCapabilities.profileLevels[index].level);
                    SmartLog.i("HwVideoEncoder", "cuva hdr set profileMain10, level:"
                            + codecCapabilities.profileLevels[index]);
                    break;
                }
            }
            return;
        }

        // SDR：hisi 编码器编码 AVC 时使用 High profile
        String encoderName = codec.getName();
        // For SDR, only encoders whose name starts with OMX.hisi that are encoding AVC get an
        // explicit profile: AVC High at Level 1, and only when CodecUtil reports that pair as
        // supported.
        if (encoderName != null && encoderName.startsWith("OMX.hisi")
                && MediaFormat.MIMETYPE_VIDEO_AVC.equals(format.getString(MediaFormat.KEY_MIME))) {
            if (CodecUtil.isProfileLevelSupported(codecCapabilities,
                    MediaCodecInfo.CodecProfileLevel.AVCProfileHigh,
                    MediaCodecInfo.CodecProfileLevel.AVCLevel1)) {
                format.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileHigh);
                format.setInteger(MediaFormat.KEY_LEVEL, MediaCodecInfo.CodecProfileLevel.AVCLevel1);
            }
        }
    }

    @Override
    public void setHdrMetadata(byte[] data)
    {
        // Metadata is dropped with a warning when there is no codec or the array is empty.
        if (codec == null || data.length == 0) {
            SmartLog.w("HwVideoEncoder", "setMetadata failed, encoder:" + codec + ", metadata:" + ByteBuffer.wrap(data).toString());
            return;
        }

        Bundle params = new Bundle();
        // Passed as a runtime parameter on the running codec, so it applies to frames encoded
        // after this call.
        params.putByteArray(MediaCodec.PARAMETER_KEY_HDR10_PLUS_INFO, data);
        codec.setParameters(params);
        SmartLog.d("HwVideoEncoder", "setMetadata, " + ByteBuffer.wrap(data).toString());
    }

    @Override
    public Surface getInputSurface() {
        return inputSurface;
    }

    @Override
    public int dequeueOutputBuffer( MediaCodec.BufferInfo info, long timeoutUs) {
        // With no codec this returns -1, the same value as MediaCodec.INFO_TRY_AGAIN_LATER, so a
        // drain loop treats it as "no output yet".
        if (codec == null) return -1;
        return codec.dequeueOutputBuffer(info, timeoutUs);
    }

    @Override
    public ByteBuffer getOutputBuffer(int index) {
        if (codec == null) return null;
        return codec.getOutputBuffer(index);
    }

    @Override
    public void releaseOutputBuffer(int index, boolean render) {
        if (codec == null) return;
        codec.releaseOutputBuffer(index, render);
    }

}
