// Stand-in for the push service behind GXPushManager: no server here. click() plays the part of the
// user tapping a pushed notification: it keeps the notification's content for the app to read,
// tells the app's receiver declared for ACTION_CLICK (running or not), then opens its launcher activity.
package com.pushservice;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushClient {

    public static final String ACTION_CLICK = "com.pushservice.action.CLICK";

    private static String clickedContent;

    public static void click(final Context context, String content) {
        clickedContent = content;
        Intent click = new Intent(ACTION_CLICK).setPackage(context.getPackageName());
        context.sendOrderedBroadcast(click, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent clicked) {
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }, null, 0, null, null);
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
