/*
 * Runs the app once under Robolectric with native graphics. It registers four cameras with the
 * shared camera manager, launches the launcher activity and follows each activity it starts in
 * turn. It then lays out the final screen at 720x1280, prints its visible texts and saves a PNG of
 * it.
 */
package com.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import com.bluenet.camManager.CameraManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Not a test: the README's start command. Saves the simulated cameras of stubs/devices.json (one with
 * a wrong password, one as the guest user) and one that is not on the LAN, starts the app's launcher
 * activity, prints the texts on its screen and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CameraManager manager = CameraManager.getDeviceManager(RuntimeEnvironment.getApplication());
        manager.addCamera("BLUE-100001-AAAAA", "Front door", "admin", "Door#2024", 1);
        manager.addCamera("BLUE-100002-BBBBB", "Garden", "admin", "123456", 0);
        manager.addCamera("BLUE-100003-CCCCC", "Living room", "owner", "wrong", 3);
        manager.addCamera("BLUE-100009-ZZZZZ", "Garage", "admin", "Garage#1", 0);
        // Resolves the launcher activity from the package rather than naming it, so the run
        // follows whatever the app declares.
        Class<?> launcher = Class.forName(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.bluecam").getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher.asSubclass(Activity.class)).setup().get();
        // Thirty rounds of 100 ms of main-looper time plus 20 ms of real sleep, 3 s of looper time
        // in all, let delayed posts and background threads progress.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        // Each started activity is built with its intent and becomes the current one, and its
        // looper is idled once, until an activity starts nothing further.
        while (next != null) {
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            ShadowLooper.idleMainLooper();
            next = Shadows.shadowOf(activity).getNextStartedActivity();
        }
        View root = activity.getWindow().getDecorView();
        // Explicit measure and layout give the decor view a 720x1280 size, which drawing it into
        // the bitmap needs.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
        // Only visible text views that hold text are printed, in tree order.
        System.out.print(TestSupport.texts(root));
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; if target does not exist there, the
        // stream throws.
        FileOutputStream out = new FileOutputStream("target/start.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("=== screen written to target/start.png ===");
    }
}
