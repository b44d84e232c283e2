// Stand-in for the push service behind GXPushManager: no server here. click() plays the part of the
// user tapping a pushed notification: it keeps the notification's content for the app to read,
// tells the registered listener and opens the app's launcher activity.
package com.pushservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class PushClient {

    public interface ClickListener {
        void onNotificationClicked(String content);
    }

    private static ClickListener clickListener;
    private static String clickedContent;

    public static void register(Context context, ClickListener listener) {
        clickListener = listener;
    }

    public static void click(Context context, String content) {
        clickedContent = content;
        if (clickListener != null) {
            clickListener.onNotificationClicked(content);
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The content of the clicked notification, once; null when none was clicked. */
    public static String takeClickedContent(Activity activity) {
        String content = clickedContent;
        clickedContent = null;
        return content;
    }

    public static void onActivityStoped(Activity activity) {
    }
}
