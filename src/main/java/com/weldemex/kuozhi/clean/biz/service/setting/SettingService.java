/*
 * Declares how player settings are read and written: a playback speed multiple and a play mode
 * number, returned together as an immutable PlayerConfig that only this package can build.
 */
package com.weldemex.kuozhi.clean.biz.service.setting;

public interface SettingService {
    PlayerConfig getPlayerConfig();

    void setPlayerMultiple(float multiple);

    void setPlayerSingle();

    void setPlayerRecycle();

    class PlayerConfig {
        private final float mMultiple;
        private final int   mMode;

        PlayerConfig(float multiple, int mode) {
            mMultiple = multiple;
            mMode = mode;
        }

        public float getMultiple() {
            return mMultiple;
        }

        public int getMode() {
            return mMode;
        }
    }
}
