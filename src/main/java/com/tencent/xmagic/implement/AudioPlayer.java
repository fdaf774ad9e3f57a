/*
 * Plays 16-bit stereo PCM at 44100 Hz, pulled from an AudioOutput source, on its own
 * HandlerThread. The constructor starts that thread and creates a streaming AudioTrack. start()
 * sets the volatile playing flag and posts message 0, whose callback runs playFrames on the thread
 * until the source runs dry or stop() clears the flag. setMuted switches the track volume between
 * 0 and 1. release() stops playback, quits the looper and releases both the track and the source.
 */
package com.tencent.xmagic.implement;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import org.draletro.AudioFrame;
import org.draletro.AudioOutput;
import org.draletro.utils.LightLogUtil;

public class AudioPlayer {
    private static final String TAG = "com.tencent.xmagic.implement.a";
    private AudioOutput audioOutput;
    private AudioTrack audioTrack;
    private Handler handler = null;
    /**
     * Starts true, so a new player is silent until setMuted(false). setupAudioTrack reads this
     * flag to set the initial volume.
     */
    private boolean muted = true;
    /**
     * Written by start and stop on the caller's thread and read by playFrames on the playback
     * thread.
     */
    private volatile boolean playing = false;

    public AudioPlayer(AudioOutput audioOutput) {
        this.audioOutput = audioOutput;
        // The thread starts before the track is built, so handler is non-null even when track
        // setup fails.
        startPlaybackThread();
        setupAudioTrack();
    }

    private void setupAudioTrack() {
        // On failure no track is created, and playFrames then returns at once.
        int minBufferSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        if (minBufferSize <= 0) {
            LightLogUtil.e(TAG, "getMinBufferSize error   size = " + minBufferSize);
            return;
        }
        // The buffer is twice the reported minimum.
        this.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, minBufferSize * 2, AudioTrack.MODE_STREAM);
        float volume = this.muted ? 0.0f : 1.0f;
        this.audioTrack.setStereoVolume(volume, volume);
    }

    private void startPlaybackThread() {
        HandlerThread handlerThread = new HandlerThread("AudioPlayerThread");
        handlerThread.start();
        // Each message runs one whole playFrames pass on this thread. Later messages wait in the
        // queue and do not overlap a running pass.
        this.handler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
            public boolean handleMessage(Message message) {
                AudioPlayer.this.playFrames();
                return true;
            }
        });
    }

    /**
     * Runs on the handler thread. It drains frames until the source returns null or stop() clears
     * playing, then clears playing and stops the track if it is initialized (state 1).
     */
    private void playFrames() {
        try {
            AudioOutput output = this.audioOutput;
            if (output == null || this.audioTrack == null) {
                LightLogUtil.w(TAG, "audioReader is null!");
                return;
            }
            AudioFrame frame = output.copyNextSample();
            // The flag is checked once per frame, so stop() takes effect only after the current
            // blocking write returns.
            while (frame != null && this.playing) {
                AudioTrack track = this.audioTrack;
                if (track == null) {
                    break;
                }
                // play() runs before every write, so the track is playing when the write starts,
                // even after an earlier pass ended in stop().
                track.play();
                // The write overload taking a mode exists only from API 21.
                // Below that, frames are pulled but never written.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // WRITE_BLOCKING makes write return only once the whole frame is queued, which
                    // paces the loop at the playback rate.
                    this.audioTrack.write(frame.data, (int) frame.length, AudioTrack.WRITE_BLOCKING);
                }
                frame = this.audioOutput.copyNextSample();
            }
            // The pass is over, so a later start() queues a new one.
            this.playing = false;
            AudioTrack track = this.audioTrack;
            if (track != null && track.getState() == AudioTrack.STATE_INITIALIZED) {
                this.audioTrack.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void start() {
        LightLogUtil.d(TAG, "audioPlayer start , isPlaying = " + this.playing);
        // Only a start() made while idle posts a message. Repeated calls during a pass are
        // ignored.
        if (!this.playing) {
            this.playing = true;
            this.handler.sendEmptyMessage(0);
        }
    }

    public void stop() {
        LightLogUtil.d(TAG, "audioPlayer stop");
        this.playing = false;
        // removeMessages drops a pass that has not begun. A running pass sees the cleared flag at
        // its next frame.
        this.handler.removeMessages(0);
    }

    /**
     * Without a track only the flag is stored.
     */
    public void setMuted(boolean muted) {
        this.muted = muted;
        float volume = 1.0f;
        if (this.audioTrack != null) {
            if (muted) {
                volume = 0.0f;
            }
            this.audioTrack.setStereoVolume(volume, volume);
        }
    }

    public void release() {
        LightLogUtil.d(TAG, "audioPlayer release");
        stop();
        // Quitting ends the playback thread once its current message returns, and pending messages
        // are discarded.
        this.handler.getLooper().quit();
        AudioTrack track = this.audioTrack;
        if (track != null) {
            track.release();
            this.audioTrack = null;
        }
        AudioOutput output = this.audioOutput;
        if (output != null) {
            output.release();
            this.audioOutput = null;
        }
    }
}
