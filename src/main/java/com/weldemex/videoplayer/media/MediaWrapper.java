/*
 * Holds one media Uri for handing to the audio player service.
 */
package com.weldemex.videoplayer.media;

import android.net.Uri;

public class MediaWrapper {
    private final Uri mUri;

    public MediaWrapper(Uri uri) {
        mUri = uri;
    }

    public Uri getUri() {
        return mUri;
    }
}
