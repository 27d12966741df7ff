/*
 * Keeps the API 16 call View.postOnAnimation in its own class marked for that level.
 */
package com.garberia.cmdsbase.util.omeview.zoom;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
class SDK16 {
    static void postOnAnimation(View view, Runnable r) {
        view.postOnAnimation(r);
    }
}
