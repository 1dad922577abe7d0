/*
 * Stores the player settings in the private "setting" SharedPreferences file. Reads fall back to
 * speed 1.0 and mode 0 when nothing was saved; single mode writes 1 and recycle mode writes 2, so
 * three mode values are possible.
 */
package com.weldemex.kuozhi.clean.biz.service.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.weldemex.kuozhi.App;

public class SettingServiceImpl implements SettingService {
    private static final String MULTIPLE = "player_multiple";
    private static final String MODE     = "player_mode";

    private final SharedPreferences mPreferences = App.instance.getSharedPreferences("setting", Context.MODE_PRIVATE);

    @Override
    public PlayerConfig getPlayerConfig() {
        return new PlayerConfig(mPreferences.getFloat(MULTIPLE, 1.0f), mPreferences.getInt(MODE, 0));
    }

    @Override
    public void setPlayerMultiple(float multiple) {
        // apply writes to disk in the background, but the in-memory value changes at once, so the
        // next getPlayerConfig already sees it.
        mPreferences.edit().putFloat(MULTIPLE, multiple).apply();
    }

    @Override
    public void setPlayerSingle() {
        mPreferences.edit().putInt(MODE, 1).apply();
    }

    @Override
    public void setPlayerRecycle() {
        mPreferences.edit().putInt(MODE, 2).apply();
    }
}
