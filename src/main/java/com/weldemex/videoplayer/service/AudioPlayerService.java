/*
 * Bound service wrapping one libVLC MediaPlayer: clients bind, get the service from LocalBinder,
 * then drive playback and register callbacks. The listener set in onCreate forwards each player
 * event through onMediaPlayerEvent. The callback list is copy-on-write, so a callback may be added
 * or removed while an event is being delivered.
 */
package com.weldemex.videoplayer.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.weldemex.videoplayer.media.MediaWrapper;
import com.weldemex.videoplayer.service.listener.PlayCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

// Plays one audio at a time and forwards every player event to each callback. Times are in ms.
public class AudioPlayerService extends Service {
    private final IBinder            mBinder      = new LocalBinder();
    private final MediaPlayer        mMediaPlayer = new MediaPlayer();
    private final List<PlayCallback> mCallbacks   = new CopyOnWriteArrayList<>();

    public class LocalBinder extends Binder {
        public AudioPlayerService getService() {
            return AudioPlayerService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mMediaPlayer.setEventListener(event -> {
            for (PlayCallback callback : mCallbacks) {
                callback.onMediaPlayerEvent(event);
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void addCallback(PlayCallback callback) {
        mCallbacks.add(callback);
    }

    public void removeCallback(PlayCallback callback) {
        mCallbacks.remove(callback);
    }

    public void loadMedia(MediaWrapper media) {
        // Stopping first ends any current media before the new one replaces it.
        mMediaPlayer.stop();
        mMediaPlayer.setMedia(new Media(media.getUri()));
        // Loading starts playback right away; no separate play call is needed.
        mMediaPlayer.play();
    }

    public void play() {
        mMediaPlayer.play();
    }

    public void pause() {
        mMediaPlayer.pause();
    }

    /**
     * Jumps to a position in milliseconds, e.g. 13000 for second 13.
     */
    public void seek(long time) {
        mMediaPlayer.setTime(time);
    }

    /**
     * The rate multiplies playing speed: 1.5 moves the position 1500 ms per second.
     */
    public void setRate(float rate) {
        mMediaPlayer.setRate(rate);
    }

    public long getTime() {
        return mMediaPlayer.getTime();
    }

    public long getLength() {
        return mMediaPlayer.getLength();
    }

    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }
}
