/*
 * Shows short or long text toasts at default, center, top or bottom positions through one shared
 * static Toast that each call reuses. The first call's context creates that toast and stays in use
 * until view() drops it. Reuse means a new message replaces the visible one instead of queueing
 * behind it.
 */
package net.melvono.sharesdk;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

public class ToastUtil {
    /**
     * Shared across all methods; null until the first call and again after view().
     */
    static Toast toast;

    /**
     * Does not reset gravity, so a toast previously shown centered or at the top keeps that
     * position here.
     */
    public static void def(String tips, final Context context) {
        if (toast == null) {
            toast = Toast.makeText(context, tips, Toast.LENGTH_SHORT);
        }
        // setText is needed because a reused toast still holds the previous message.
        toast.setText(tips);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void center(String tips, final Context context) {
        if (toast == null) {
            toast = Toast.makeText(context, tips, Toast.LENGTH_SHORT);
        }
        toast.setText(tips);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * The long variants set LENGTH_LONG explicitly, since the reused toast may still carry the
     * short duration from an earlier call.
     */
    public static void centerL(String tips, final Context context) {
        if (toast == null) {
            toast = Toast.makeText(context, tips, Toast.LENGTH_LONG);
        }
        toast.setText(tips);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void top(String tips, final Context context) {
        if (toast == null) {
            toast = Toast.makeText(context, tips, Toast.LENGTH_SHORT);
        }
        toast.setText(tips);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();
    }

    public static void bottom(String tips, final Context context) {
        if (toast == null) {
            toast = Toast.makeText(context, tips, Toast.LENGTH_SHORT);
        }
        toast.setText(tips);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.show();
    }

    public static void bottomL(String tips, final Context context) {
        if (toast == null) {
            toast = Toast.makeText(context, tips, Toast.LENGTH_LONG);
        }
        toast.setText(tips);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.show();
    }

    /**
     * Replaces the shared toast's content with the given view, then lets go of that toast, so that
     * the next text method makes a text toast again. Tips is used only when the toast is first
     * created here.
     */
    public static void view(View view, String tips, final Context context) {
        if (toast == null) {
            toast = Toast.makeText(context, tips, Toast.LENGTH_SHORT);
        }
        toast.setGravity(Gravity.TOP | Gravity.RIGHT, 12, 40);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
        toast = null;
    }
}
