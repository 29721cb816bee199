/*
 * Native bridge that takes GTP command strings and returns reply strings.
 */
package com.dalmelia.baduk;

public class BadukEngine {

    public static native void initGTP(float anch);
    public  static native String playGTP(String command);

}
