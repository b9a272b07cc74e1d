/*
 * Runs the engine's audio read on a worker thread. If that read throws IllegalStateException, it
 * reports error 2 to the engine callback (only when not stopped and a callback exists), marks
 * audio ended, stops encoding and releases the recorder. Either way, it then logs the encoded byte
 * count and the duration.
 */
package com.huawei.hms.videoeditor.sdk.media;

import com.huawei.hms.videoeditor.sdk.util.SmartLog;

/**
 * Reads audio for the recorder engine on a worker thread.
 */
class AudioCaptureTask implements Runnable {
    final RecorderEngine engine;

    AudioCaptureTask(RecorderEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        try {
            SmartLog.d("RecorderEngine", "start getAudio");
            engine.getAudio();
        } catch (IllegalStateException e) {
            if (!engine.stopped && engine.config.callback != null) {
                engine.config.callback.onError(2, e.getMessage());
            }

            engine.audioEnd = true;
            engine.stopEncoding();
            if (engine.audioRecord != null) {
                engine.audioRecord.release();
                engine.audioRecord = null;
            }
        }
        LogHelper.logAppendLong(LogHelper.newBuilder("STATS_AUDIO encoded pcm bytes: ").append(engine.encodedPcmBytes)
            .append(", durationUs: "), engine.audioDurationUs, "RecorderEngine");
    }
}
