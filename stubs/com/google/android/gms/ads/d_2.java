package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's ad request; a is its builder and a() builds.
 */
public class d_2 {

    public static class a {

        public d_2 a() {
            return new d_2();
        }
    }
}
