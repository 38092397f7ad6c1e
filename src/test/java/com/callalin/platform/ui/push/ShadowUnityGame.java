package com.callalin.platform.ui.push;

import com.callalin.core_ktx.core.android.NXPEngine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The game is a Unity game: what NXPEngine finds when Unity's activity class is in the app. */
@Implements(NXPEngine.class)
public class ShadowUnityGame {
    @Implementation
    public boolean isEngine() {
        return true;
    }
}
