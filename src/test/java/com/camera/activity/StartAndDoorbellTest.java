/*
 * Covers app start, the background service, push clicks and the doorbell call screen, using a
 * simulated door camera. setUp resets two static flags, CamService.isBackground and
 * GXPushManager.isXGPush, which change what IndexActivity does: a delayed start, an immediate jump
 * to the camera list, or forwarding a push to the doorbell screen. Doorbell tests create
 * CamService before pressing the simulated doorbell. A press then stores an alarm, posts a
 * notification and starts DoorbellNotifyActivity, whose buttons send a setting back to the camera.
 * Started activities and services are read from Robolectric shadows rather than launched.
 */
package com.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.bluecam.R;
import com.bluecam.tencentpush.GXPushManager;
import com.bluenet.camManager.BCamera;
import com.bluenet.camManager.CameraManager;
import com.bluenet.camManager.DeviceSimulator;
import com.bluenet.camManager.MessageBean;
import com.bluenet.db.MessageDao;
import com.camera.TestSupport;
import com.camera.camservice.CamService;
import com.camera.fragment.MainActivity;
import com.camera.utils.AnimationUtils;
import com.pushservice.PushClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartAndDoorbellTest {
    private Application app;
    private CameraManager manager;
    private BCamera door;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        manager = CameraManager.getDeviceManager(app);
        door = manager.addCamera("BLUE-100001-AAAAA", "Front door", "admin", "Door#2024", 1);
        // Reset so each test sees the service as not running and no push pending, whatever a
        // previous test left.
        CamService.isBackground = false;
        GXPushManager.isXGPush = false;
    }

    @After
    public void tearDown() {
        door.destoryCamera();
    }

    @Test
    public void startShowsSplashStartsServiceThenOpensList() {
        // IndexActivity starts CamService but waits before opening anything; after 2 s of main
        // looper time it opens MainActivity and finishes.
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(CamService.class.getName(), service.getComponent().getClassName());
        assertNull(shadowOf(index).getNextStartedActivity());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
        assertTrue(index.isFinishing());

        // with the service already running, the list opens at once
        CamService.isBackground = true;
        index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(MainActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serviceConnectsSavedCameras() throws Exception {
        // Destroying the camera sets its status to 2; creating the service alone must bring it
        // back to 100.
        door.destoryCamera();
        assertEquals(2, door.getStatus());
        Robolectric.buildService(CamService.class).create();
        TestSupport.waitFor(() -> door.getStatus() == 100);
        assertEquals(100, door.getStatus());
    }

    @Test
    public void clickedPushOpensDoorbellScreenWithTheAppRunningOrNot() {
        // first with nothing of the app running, then with its service up
        for (int run = 0; run < 2; run++) {
            // The payload's camID and type must come through unchanged in the doorbell screen's
            // extras.
            PushClient.click(app, "{\"camID\":\"BLUE-100001-AAAAA\",\"type\":10,\"time\":\"2026-12-16 08:00:00\",\"message\":\"ring\"}");
            ShadowLooper.idleMainLooper();
            assertTrue(GXPushManager.isXGPush);
            Intent launch = shadowOf(app).getNextStartedActivity();
            assertEquals(IndexActivity.class.getName(), launch.getComponent().getClassName());
            // IndexActivity clears the push flag, finishes and forwards to the doorbell screen
            // instead of the list.
            IndexActivity index = Robolectric.buildActivity(IndexActivity.class, launch).setup().get();
            assertFalse(GXPushManager.isXGPush);
            assertTrue(index.isFinishing());
            Intent doorbell = shadowOf(app).getNextStartedActivity();
            assertEquals(DoorbellNotifyActivity.class.getName(), doorbell.getComponent().getClassName());
            assertEquals("BLUE-100001-AAAAA", doorbell.getStringExtra("camID"));
            assertEquals(10, doorbell.getIntExtra("type", 0));
            Robolectric.buildService(CamService.class).create();
        }
    }

    /**
     * The doorbell press must start the doorbell screen straight away; its intent is returned so
     * callers can build the screen.
     */
    private Intent ring(CamServiceHolder holder) {
        DeviceSimulator.find("BLUE-100001-AAAAA").pressDoorbell();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(DoorbellNotifyActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Building one creates CamService through its field initializer. Callers pass a new one to
     * ring, so the service exists before the press.
     */
    private static class CamServiceHolder {
        final ServiceController<CamService> controller = Robolectric.buildService(CamService.class).create();
    }

    @Test
    public void doorbellPressStoresAlarmNotifiesAndAnswerOpensLiveView() throws Exception {
        // The press stores one type 3 alarm with the doorbell text and a non-empty picture, and
        // posts notification 1000.
        Intent intent = ring(new CamServiceHolder());
        List<MessageBean> alarms = MessageDao.getInstance(app).queryMessage("BLUE-100001-AAAAA", 3);
        assertEquals(1, alarms.size());
        assertEquals(app.getString(R.string.alarm_msg_doorbell), alarms.get(0).getMessage());
        assertTrue(new File(alarms.get(0).getLocalPath()).length() > 0);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(1000));

        // Reads the manager's private listeners list by reflection, to compare its size before the
        // screen opens and after it is destroyed.
        Field listeners = CameraManager.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        int heard = ((List<?>) listeners.get(manager)).size();
        ActivityController<DoorbellNotifyActivity> screen =
                Robolectric.buildActivity(DoorbellNotifyActivity.class, intent).setup();
        DoorbellNotifyActivity activity = screen.get();
        assertTrue(door.isDoorbellCall());
        // the camera's 320x180 snapshot replaces the 160x90 placeholder
        TestSupport.waitFor(() -> snapshotWidth(activity) == 320);
        assertEquals(320, snapshotWidth(activity));
        // Answering sends param 1 to the simulator's setting 32771, opens live view for the door's
        // handler, finishes the screen and clears notification 1000.
        activity.findViewById(R.id.open_btn).performClick();
        assertEquals(1, DeviceSimulator.find("BLUE-100001-AAAAA").setting(32771).optInt("param"));
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraDoorBellPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(door.getCamHandler(), play.getLongExtra("camHandler", 0));
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(nm).getNotification(1000));
        // The doorbell call state stays set until about 3 s of main looper time have run.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(door.isDoorbellCall());
        // the closed screen no longer hears the cameras
        screen.pause().stop().destroy();
        assertEquals(heard, ((List<?>) listeners.get(manager)).size());
    }

    @Test
    public void enterFromLeftAnimationSlidesInByTheViewWidth() {
        View view = new View(app);
        // Initialized as a 100 px wide view: at the first time sampled, the X offset is -100, the
        // view's width, and 600 ms later both offsets are 0.
        AnimationUtils.translateLeftInAnim(view);
        Animation animation = view.getAnimation();
        animation.initialize(100, 40, 1080, 1920);
        Transformation t = new Transformation();
        float[] values = new float[9];
        animation.getTransformation(1000, t);
        t.getMatrix().getValues(values);
        assertEquals(-100f, values[Matrix.MTRANS_X], 0.01f);
        animation.getTransformation(1600, t);
        t.getMatrix().getValues(values);
        assertEquals(0f, values[Matrix.MTRANS_X], 0.01f);
        assertEquals(0f, values[Matrix.MTRANS_Y], 0.01f);
    }

    /**
     * The screen shows the snapshot as the alarm_anim view's bitmap background; its width tells
     * the 320 px snapshot from the 160 px placeholder.
     */
    private static int snapshotWidth(DoorbellNotifyActivity activity) {
        return ((BitmapDrawable) activity.findViewById(R.id.alarm_anim).getBackground()).getBitmap().getWidth();
    }

    @Test
    public void rejectAndBackSendRejectAndClose() {
        Intent intent = ring(new CamServiceHolder());
        DoorbellNotifyActivity activity = Robolectric.buildActivity(DoorbellNotifyActivity.class, intent).setup().get();
        // Rejecting sends param 0 to setting 32771 and closes the screen without opening live
        // view.
        activity.findViewById(R.id.close_btn).performClick();
        assertEquals(0, DeviceSimulator.find("BLUE-100001-AAAAA").setting(32771).optInt("param", -1));
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // An alarm of type 6 opens the same screen with that type; Back there sends param 4 and
        // closes it.
        DeviceSimulator.find("BLUE-100001-AAAAA").raiseAlarm(6);
        intent = shadowOf(app).getNextStartedActivity();
        assertEquals(6, intent.getIntExtra("type", 0));
        activity = Robolectric.buildActivity(DoorbellNotifyActivity.class, intent).setup().get();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(4, DeviceSimulator.find("BLUE-100001-AAAAA").setting(32771).optInt("param"));
        assertTrue(activity.isFinishing());
    }
}
