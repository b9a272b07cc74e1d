// Stand-in for the uCrop library (com.yalantis.ucrop): the served 2.2.0 lacks getOutputImageWidth/Height.
// Its crop screen is a plain Activity here (UCropActivity) that keeps the whole image, scales it into the
// maximum result size and writes it to the output URI.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class UCrop {
    public static final int RESULT_ERROR = 96;

    static final String EXTRA_INPUT_URI = "ucrop.InputUri";
    static final String EXTRA_OUTPUT_URI = "ucrop.OutputUri";
    static final String EXTRA_OUTPUT_IMAGE_WIDTH = "ucrop.ImageWidth";
    static final String EXTRA_OUTPUT_IMAGE_HEIGHT = "ucrop.ImageHeight";
    static final String EXTRA_ERROR = "ucrop.Error";
    static final String EXTRA_MAX_SIZE_X = "ucrop.MaxSizeX";
    static final String EXTRA_MAX_SIZE_Y = "ucrop.MaxSizeY";
    static final String EXTRA_ASPECT_RATIO_X = "ucrop.AspectRatioX";
    static final String EXTRA_ASPECT_RATIO_Y = "ucrop.AspectRatioY";

    private final Bundle extras = new Bundle();

    private UCrop(Uri source, Uri destination) {
        extras.putParcelable(EXTRA_INPUT_URI, source);
        extras.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        extras.putFloat(EXTRA_ASPECT_RATIO_X, x);
        extras.putFloat(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        extras.putInt(EXTRA_MAX_SIZE_X, width);
        extras.putInt(EXTRA_MAX_SIZE_Y, height);
        return this;
    }

    public UCrop withOptions(Options options) {
        extras.putAll(options.extras);
        return this;
    }

    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, UCropActivity.class).putExtras(extras), requestCode);
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    public static int getOutputImageWidth(Intent result) {
        return result.getIntExtra(EXTRA_OUTPUT_IMAGE_WIDTH, -1);
    }

    public static int getOutputImageHeight(Intent result) {
        return result.getIntExtra(EXTRA_OUTPUT_IMAGE_HEIGHT, -1);
    }

    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }

    /** The crop screen's settings. */
    public static class Options {
        static final String EXTRA_COMPRESSION_QUALITY = "ucrop.CompressionQuality";
        static final String EXTRA_MAX_BITMAP_SIZE = "ucrop.MaxBitmapSize";

        final Bundle extras = new Bundle();

        public void withMaxResultSize(Number width, Number height) {
            extras.putInt(EXTRA_MAX_SIZE_X, width.intValue());
            extras.putInt(EXTRA_MAX_SIZE_Y, height.intValue());
        }

        public void setCompressionQuality(int quality) {
            extras.putInt(EXTRA_COMPRESSION_QUALITY, quality);
        }

        public void setMaxBitmapSize(int size) {
            extras.putInt(EXTRA_MAX_BITMAP_SIZE, size);
        }

        public void setShowCropFrame(boolean show) {
            extras.putBoolean("ucrop.ShowCropFrame", show);
        }

        public void setShowCropGrid(boolean show) {
            extras.putBoolean("ucrop.ShowCropGrid", show);
        }

        public void setFreeStyleCropEnabled(boolean enabled) {
            extras.putBoolean("ucrop.FreeStyleCrop", enabled);
        }

        public void setHideBottomControls(boolean hide) {
            extras.putBoolean("ucrop.HideBottomControls", hide);
        }

        public void setToolbarColor(int color) {
            extras.putInt("ucrop.ToolbarColor", color);
        }

        public void setStatusBarColor(int color) {
            extras.putInt("ucrop.StatusBarColor", color);
        }

        public void setCropFrameColor(int color) {
            extras.putInt("ucrop.CropFrameColor", color);
        }

        public void setCropGridColor(int color) {
            extras.putInt("ucrop.CropGridColor", color);
        }

        public void setCircleDimmedLayer(boolean circle) {
            extras.putBoolean("ucrop.CircleDimmedLayer", circle);
        }
    }
}
