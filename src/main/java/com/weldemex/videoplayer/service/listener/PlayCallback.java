/*
 * Listener for libVLC media and media player events, registered with the audio player service.
 */
package com.weldemex.videoplayer.service.listener;

import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public interface PlayCallback {
    void onMediaEvent(Media.Event event);

    void onMediaPlayerEvent(MediaPlayer.Event event);
}
