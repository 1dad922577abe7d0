// Stand-in for libVLC's native MediaPlayer: reads the length from the WAV header and advances
// the time on the main looper once a second, times the rate, up to the end.
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;

import java.net.URL;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

/**
 * Produces no sound, unlike libVLC's MediaPlayer, which decodes and plays the media. It only
 * counts time on the main looper. The length comes from javax.sound, so a format it cannot read
 * gives length 0, and play() then reaches EndReached on its first tick.
 */
public class MediaPlayer {
    private final Handler  mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTick    = this::tick;

    private EventListener mListener;
    private long          mLength;
    private long          mTime;
    private float         mRate = 1.0f;
    private boolean       mPlaying;

    public interface EventListener {
        void onEvent(Event event);
    }

    public static class Event {
        public static final int Playing     = 0x104;
        public static final int Paused      = 0x105;
        public static final int Stopped     = 0x106;
        public static final int EndReached  = 0x109;
        public static final int TimeChanged = 0x10b;

        public final int type;

        Event(int type) {
            this.type = type;
        }
    }

    public void setEventListener(EventListener listener) {
        mListener = listener;
    }

    public void setMedia(Media media) {
        mTime = 0;
        try {
            AudioFileFormat format = AudioSystem.getAudioFileFormat(new URL(media.mUri.toString()));
            mLength = (long) (format.getFrameLength() * 1000L / format.getFormat().getFrameRate());
        } catch (Exception e) {
            mLength = 0;
        }
    }

    public void play() {
        if (mTime >= mLength) {
            mTime = 0;
        }
        halt();
        mPlaying = true;
        mHandler.postDelayed(mTick, 1000);
        fire(Event.Playing);
    }

    public void pause() {
        halt();
        fire(Event.Paused);
    }

    public void stop() {
        halt();
        mTime = 0;
        fire(Event.Stopped);
    }

    public void setTime(long time) {
        mTime = Math.max(0, Math.min(time, mLength));
    }

    public long getTime() {
        return mTime;
    }

    public long getLength() {
        return mLength;
    }

    public void setRate(float rate) {
        mRate = rate;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    private void tick() {
        mTime = Math.min(mLength, mTime + (long) (1000 * mRate));
        fire(Event.TimeChanged);
        if (mTime >= mLength) {
            halt();
            fire(Event.EndReached);
        } else {
            mHandler.postDelayed(mTick, 1000);
        }
    }

    private void halt() {
        mPlaying = false;
        mHandler.removeCallbacks(mTick);
    }

    private void fire(int type) {
        if (mListener != null) {
            mListener.onEvent(new Event(type));
        }
    }
}
