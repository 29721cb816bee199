/*
 * Second native GTP bridge; its initialiser takes an AssetManager instead.
 */
package com.dalmelia.baduk;

import android.content.res.AssetManager;

public class BadukEngineB {

    public static native void initGTP(AssetManager am);
    public  static native String playGTP(String command);

}
