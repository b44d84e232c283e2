package com.camera;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bluenet.camManager.CameraManager;
import com.bluenet.db.MessageDao;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

/** Helpers for the tests: fresh simulated cameras, camera manager, message store and push manager per test, and waiting for work. */
public class TestSupport {

    public static void reset() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // the host's media player plays the app's clips as 300 ms of sound
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(300, 0));
        Field devices = com.bluenet.camManager.DeviceSimulator.class.getDeclaredField("devices");
        devices.setAccessible(true);
        devices.set(null, null);
        for (Class<?> c : new Class<?>[]{CameraManager.class, MessageDao.class, com.bluecam.tencentpush.GXPushManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Runs the main looper until the condition holds, for work done on other threads. */
    public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
    }

    /** Lays the view out on a 1080x4000 screen, so that lists bind their rows. */
    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    /** The texts of the visible text views under the view, one a line. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}
