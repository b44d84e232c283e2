/*
 * Runs under Robolectric against the play presenter CameraPlayPresenter_double and checks three
 * rules: how cameras take and give up the slots of the four-pane view, which flip value each pair
 * of switch states writes to the camera, and which view callbacks a status change produces. setUp
 * adds five cameras and five renderers, binds a view that logs every callback except
 * cameraLoadComplete as a string in calls, and starts play of camera 0 in renders[0]. tearDown
 * unbinds the view before destroying that camera. The presenter works partly on other threads and
 * on the main looper, so the tests either sleep or drain the looper with ShadowLooper before
 * checking.
 */
package com.camera.presenter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.opengl.GLSurfaceView;

import com.bluenet.camManager.BCamera;
import com.bluenet.camManager.CameraManager;
import com.bluenet.camManager.DeviceSimulator;
import com.camera.TestSupport;
import com.camera.component.ShaderRender;
import com.camera.view.ICameraPlayView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraPlayPresenterRulesTest {
    private final List<String> calls = new ArrayList<String>();
    private CameraManager manager;
    private CameraPlayPresenter_double presenter;
    /**
     * Camera 0 uses the ID that the flip test finds in DeviceSimulator, and cameras 1 to 4 are
     * added under other IDs. renders[0] plays camera 0, and renders 1 to 4 are the four panes.
     */
    private final BCamera[] cams = new BCamera[5];
    private final ShaderRender[] renders = new ShaderRender[5];

    private final ICameraPlayView view = new ICameraPlayView() {
        public void cameraLoadComplete(List<BCamera> cameras) {}
        public void cameraOnLineStatusShow(String msg, int position) { calls.add("status " + msg + " @" + position); }
        public void hideOnlineStatusView(int position) { calls.add("hide @" + position); }
        public void cameraOnlinePlay(long camHandler, int position) { calls.add("play " + camHandler + " @" + position); }
        public void cameraStatusChange(long camHandler, int status) { calls.add("change " + camHandler + " " + status); }
        public void isExistCamera(int position) { calls.add("exist @" + position); }
        public void cameraIRcutComplete(int ircut, int flip) { calls.add("ircut " + ircut + " flip " + flip); }
    };

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        Application app = RuntimeEnvironment.getApplication();
        manager = CameraManager.getDeviceManager(app);
        cams[0] = manager.addCamera("BLUE-100001-AAAAA", "door", "admin", "Door#2024", 1);
        for (int i = 1; i < 5; i++) {
            cams[i] = manager.addCamera("OFF-" + i, "off" + i, "admin", "x", 0);
        }
        for (int i = 0; i < 5; i++) {
            GLSurfaceView view = new GLSurfaceView(app);
            renders[i] = new ShaderRender(view);
            view.setRenderer(renders[i]);
        }
        presenter = new CameraPlayPresenter_double();
        presenter.bindView(view, app);
        // The 300 ms sleep lets the start of play run before a test begins.
        presenter.initCameraPlay(cams[0].getCamHandler(), renders[0]);
        Thread.sleep(300);
    }

    @After
    public void tearDown() {
        presenter.unBindView();
        cams[0].destoryCamera();
    }

    @Test
    public void fourViewFillsFreeSlotsThenEvictsTheOldest() throws Exception {
        presenter.showFourCamera(renders[1], renders[2], renders[3], renders[4]);
        Thread.sleep(2200);
        assertEquals(1, presenter.existCamera(cams[0].getCamHandler()));
        // Cameras 1 to 3 fill the free slots in order, so camera i lands in slot i + 1. The 5 ms
        // sleeps keep each placement later than the one before, which makes "the oldest" below
        // unambiguous.
        for (int i = 1; i < 4; i++) {
            Thread.sleep(5);
            assertEquals(i + 1, presenter.onItemFourCamera(cams[i].getCamHandler(), renders[1], renders[2], renders[3], renders[4]));
        }
        // a camera already shown is not placed again
        assertEquals(0, presenter.onItemFourCamera(cams[2].getCamHandler(), renders[1], renders[2], renders[3], renders[4]));
        // all four full: the oldest, in slot 1, makes room
        Thread.sleep(5);
        // Camera 4 gets slot 1, taken from camera 0, so existCamera reports 0 for camera 0
        // afterwards.
        assertEquals(1, presenter.onItemFourCamera(cams[4].getCamHandler(), renders[1], renders[2], renders[3], renders[4]));
        assertEquals(0, presenter.existCamera(cams[0].getCamHandler()));
        // next the oldest is slot 2
        Thread.sleep(5);
        // Slot 2 still holds camera 1, which is now the oldest, while camera 4 in slot 1 is the
        // newest.
        assertEquals(2, presenter.onItemFourCamera(cams[0].getCamHandler(), renders[1], renders[2], renders[3], renders[4]));
    }

    @Test
    public void flipValuesDifferBetweenTheTwoFlips() {
        DeviceSimulator.Device device = DeviceSimulator.find("BLUE-100001-AAAAA");
        // Each row is {first argument, second argument, expected flip}. For example, {1, 1, 2}
        // means setUpDownFlip(true, true) must leave flip 2 in setting 8229.
        int[][] upDown = {{1, 1, 2}, {1, 0, 0}, {0, 1, 3}, {0, 0, 1}};
        for (int[] c : upDown) {
            presenter.setUpDownFlip(c[0] == 1, c[1] == 1);
            // This is read with no wait, which matches BCamera.setCameraParam: the device's set
            // runs on the caller's thread and only the result event is posted.
            assertEquals(c[2], device.setting(8229).optInt("flip"));
        }
        // The same pair maps to a different value here: (true, true) gives 1, against 2 for
        // up-down.
        int[][] leftRight = {{1, 1, 1}, {0, 1, 0}, {1, 0, 3}, {0, 0, 2}};
        for (int[] c : leftRight) {
            presenter.setLefgRightFlip(c[0] == 1, c[1] == 1);
            assertEquals(c[2], device.setting(8229).optInt("flip"));
        }
    }

    @Test
    public void statusChangesGoToTheShownCameraOnly() {
        // Drains callbacks still queued from setUp, so that after calls is cleared it holds only
        // what follows.
        ShadowLooper.idleMainLooper();
        calls.clear();
        long door = cams[0].getCamHandler(), other = cams[1].getCamHandler();
        // Camera 1 is not the one shown, so the view is expected to get only cameraStatusChange.
        presenter.onCameraStatusChangeEvent(other, 1);
        ShadowLooper.idleMainLooper();
        assertEquals("[change " + other + " 1]", calls.toString());
        calls.clear();
        presenter.onCameraStatusChangeEvent(door, 2);
        presenter.onCameraStatusChangeEvent(door, 100);
        // For camera 0, status 2 first shows Offline at position 0 and then passes the change on.
        // Status 100 restarts play at 0 and hides the status view before passing the change. The
        // order in calls is the order in which the looper ran them.
        ShadowLooper.idleMainLooper();
        assertEquals("[status Offline @0, change " + door + " 2, play " + door + " @0, hide @0, change " + door + " 100]",
                calls.toString());
    }
}
