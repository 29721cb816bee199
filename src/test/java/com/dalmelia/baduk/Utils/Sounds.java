package com.dalmelia.baduk.Utils;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import org.robolectric.shadows.ShadowSoundPool;

/** What the app's one sound pool played, and its music player, for the tests. */
public class Sounds {

    public static ShadowSoundPool pool() {
        return shadowOf(SoundManager.soundPool);
    }

    public static MediaPlayer music() {
        return SoundManager.music;
    }
}
