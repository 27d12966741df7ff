/*
 * A static front end for MyProgressBarDialog that keeps the most recently created dialog in one
 * shared field, so dismiss, dismiss2Msg and remove act on that instance. show and getDialog each
 * replace the field without closing an earlier dialog.
 */
package com.garberia.cmdsbase.util.dialog;

import android.content.Context;
import android.os.Handler;

public class MyProgressBarDialogUtil {
    public static MyProgressBarDialog dialog;

    public static void show(Context context, int titelId) {
        dialog = new MyProgressBarDialog(context);
        dialog.setMsg(titelId);
        dialog.show();
    }

    public static MyProgressBarDialog getDialog(Context context, String titel) {
        dialog = new MyProgressBarDialog(context);
        dialog.setMsg(titel);
        return dialog;
    }

    public static void dismiss() {
        if (null != dialog && dialog.isShowing())
            dialog.dismiss();
    }

    public static void dismiss2Msg(int titelId) {
        // Copied to a local so the delayed close targets this dialog even if show replaces the
        // field within the next second.
        final MyProgressBarDialog target = dialog;
        target.setMsg(titelId);
        // Handler() binds to the calling thread's Looper, so this must run on a thread that has
        // one, such as the main thread. The close happens 1000 ms after the new message is set.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (target.isShowing())
                    target.dismiss();
            }
        }, 1000);
    }

    public static void remove() {
        if (null != dialog) {
            // cancel, unlike dismiss, also fires any cancel listener.
            dialog.cancel();
        }
    }

}
