package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.j;

/**
 * Stand-in for the ads SDK's native ad loader, under the names the app calls: a is its builder,
 * a(listener) sets the listener, a() builds, and a(request) loads. It never loads an ad, so the
 * listener is never called.
 */
public class c_2 {

    public void a(d_2 request) {
    }

    public static class a {

        public a(Context context, String adUnitId) {
        }

        public a a(j.b listener) {
            return this;
        }

        public c_2 a() {
            return new c_2();
        }
    }
}
