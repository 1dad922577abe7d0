// Stand-in for libVLC's Media (a native player that can't run on the JVM): it only holds the URI.
package org.videolan.libvlc;

import android.net.Uri;

public class Media {
    final Uri mUri;

    public Media(Uri uri) {
        mUri = uri;
    }

    public static class Event {
        public final int type;

        Event(int type) {
            this.type = type;
        }
    }
}
