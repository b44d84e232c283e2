/*
 * Drives the live camera screen under Robolectric against simulated cameras. Each test starts from
 * a reset state with two cameras, and the door camera is already open full screen and streaming.
 * Controls are pressed through their views. The result is read back from the camera objects, the
 * simulator's stored settings, the message store or the audio events the manager reports. Streams,
 * snapshots and recordings finish on other threads, so checks first poll with TestSupport.waitFor
 * or sleep, and some drain the main looper, before asserting.
 */
package com.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bluecam.R;
import com.bluenet.camManager.BCamera;
import com.bluenet.camManager.CameraEvent;
import com.bluenet.camManager.CameraManager;
import com.bluenet.camManager.DeviceSimulator;
import com.bluenet.camManager.MessageBean;
import com.bluenet.db.MessageDao;
import com.bluenet.util.PreferencesUtil;
import com.camera.TestSupport;
import com.solvodor.api.AudioPlayer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveViewTest {
    private Application app;
    private CameraManager manager;
    /**
     * The door is the camera on screen; the garden is the second row of the camera list, which
     * tests tap to switch or to fill a slot.
     */
    private BCamera door, garden;
    /**
     * Simulator side of the door camera; its stored settings and its lastPtz field show what the
     * screen's controls sent.
     */
    private DeviceSimulator.Device device;
    private ActivityController<CameraDoorBellPlayActivity> controller;
    private CameraDoorBellPlayActivity activity;

    @Before
    public void setUp() throws Exception {
        // Reset comes first so cameras, messages and preferences from an earlier test do not leak
        // into this one.
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        manager = CameraManager.getDeviceManager(app);
        door = manager.addCamera("BLUE-100001-AAAAA", "Front door", "admin", "Door#2024", 1);
        garden = manager.addCamera("BLUE-100002-BBBBB", "Garden", "admin", "123456", 0);
        device = DeviceSimulator.find("BLUE-100001-AAAAA");
        // The screen picks its camera by the camHandler extra, so the intent carries the door's
        // handler.
        Intent intent = new Intent(app, CameraDoorBellPlayActivity.class).putExtra("camHandler", door.getCamHandler());
        // setup() takes the activity through create, start and resume, and the wait below makes
        // every test begin with the door streaming.
        controller = Robolectric.buildActivity(CameraDoorBellPlayActivity.class, intent).setup();
        activity = controller.get();
        TestSupport.waitFor(() -> door.isPlaying());
    }

    @After
    public void tearDown() {
        // The listen test destroys the screen itself, and this check keeps tearDown from
        // destroying it a second time.
        if (!activity.isDestroyed()) {
            controller.destroy();
        }
        door.destoryCamera();
        garden.destoryCamera();
    }

    /**
     * Clicks a view of the door screen by ID, on the test thread.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void streamsAndEachControlReachesTheCamera() throws Exception {
        assertTrue(door.isPlaying());
        // the loading text goes once frames show
        TestSupport.waitFor(() -> activity.findViewById(R.id.camera_status_txt).getVisibility() == View.GONE);
        assertEquals(View.GONE, activity.findViewById(R.id.camera_status_txt).getVisibility());
        // the list of cameras under the picture
        assertEquals(2, ((ListView) activity.findViewById(R.id.camera_list_view)).getAdapter().getCount());

        // The snapshot is saved off the main thread, so the test polls until the store counts one
        // picture for the door; that type 1 message must point to a non-empty file.
        click(R.id.snapshot_btn);
        TestSupport.waitFor(() -> MessageDao.getInstance(app).getPictureCount("BLUE-100001-AAAAA") == 1);
        List<MessageBean> pictures = MessageDao.getInstance(app).queryMessage("BLUE-100001-AAAAA", 1);
        assertEquals(1, pictures.size());
        assertTrue(new File(pictures.get(0).getLocalPath()).length() > 0);

        // About 400 ms of recording between two presses of the same button; the saved type 2 video
        // must be larger than 320 * 180 = 57600 bytes.
        click(R.id.record_btn);
        Thread.sleep(400);
        click(R.id.record_btn);
        List<MessageBean> videos = MessageDao.getInstance(app).queryMessage("BLUE-100001-AAAAA", 2);
        assertEquals(1, videos.size());
        assertTrue(new File(videos.get(0).getLocalPath()).length() > 320 * 180);

        // The two flip buttons toggle separate bits of the flip value: up-down gives 1, left-right
        // adds 2 for 3, and a second up-down clears the 1, leaving 2.
        click(R.id.flip_ud_btn);
        assertEquals(1, device.setting(8229).getInt("flip"));
        click(R.id.flip_lr_btn);
        assertEquals(3, device.setting(8229).getInt("flip"));
        click(R.id.flip_ud_btn);
        assertEquals(2, device.setting(8229).getInt("flip"));
        click(R.id.ircut_btn);
        assertEquals(1, device.setting(8229).getInt("ircut"));
        // This assertion, like each control check above, comes straight after the click with no
        // wait.
        click(R.id.ptz_left_btn);
        assertEquals(2, device.lastPtz);

        // Talk is one button that toggles; the camera object reports the state.
        click(R.id.talk_btn);
        assertTrue(door.isTalking());
        click(R.id.talk_btn);
        assertFalse(door.isTalking());

        // The test waits until the door reports playing again after the resolution change before
        // asserting.
        click(R.id.resolution_btn);
        TestSupport.waitFor(() -> door.isPlaying());
        assertTrue(door.isPlaying());

        click(R.id.hangup_btn);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void listenPlaysTheCameraSoundAndFollowsASwitch() throws Exception {
        // Sums audio bytes per camera handler as the manager reports them; merge on a
        // ConcurrentHashMap keeps the totals right when events come from another thread.
        final Map<Long, Integer> bytes = new ConcurrentHashMap<>();
        manager.registerEventListener(new CameraEvent() {
            @Override
            public void onAudioDataEvent(long camHandler, byte[] audioData, int size) {
                bytes.merge(camHandler, size, Integer::sum);
            }
        });
        // Listen toggles the shared AudioPlayer's sound on and off.
        click(R.id.listen_btn);
        AudioPlayer player = AudioPlayer.getInstance();
        assertTrue(player.isSoundOn());
        click(R.id.listen_btn);
        assertFalse(player.isSoundOn());

        // Listening stays on while row 1 switches the screen to the garden. Once garden audio
        // arrives, the door's total must not grow over 200 ms, so the sound follows the switch.
        click(R.id.listen_btn);
        ListView list = activity.findViewById(R.id.camera_list_view);
        list.getAdapter().getView(1, null, list).findViewById(R.id.snapshot_view).performClick();
        TestSupport.waitFor(() -> bytes.containsKey(garden.getCamHandler()));
        assertTrue(player.isSoundOn());
        int doorBytes = bytes.getOrDefault(door.getCamHandler(), 0);
        Thread.sleep(200);
        assertEquals(doorBytes, (int) bytes.getOrDefault(door.getCamHandler(), 0));

        // After hang-up and a full teardown, the garden's total must stop growing too. get() has a
        // value here because the wait above saw the key.
        click(R.id.hangup_btn);
        controller.pause().stop().destroy();
        int gardenBytes = bytes.get(garden.getCamHandler());
        Thread.sleep(200);
        assertEquals(gardenBytes, (int) bytes.get(garden.getCamHandler()));
    }

    @Test
    public void panoramicCameraHasNoListNorFourView() throws Exception {
        // The camera added with 3 as its last argument opens in a second screen, where both the
        // camera list and the four-view button are hidden.
        BCamera room = manager.addCamera("BLUE-100003-CCCCC", "Living room", "owner", "Room#2024", 3);
        Intent intent = new Intent(app, CameraDoorBellPlayActivity.class).putExtra("camHandler", room.getCamHandler());
        CameraDoorBellPlayActivity qj = Robolectric.buildActivity(CameraDoorBellPlayActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> room.isPlaying());
        assertTrue(room.isPlaying());
        assertEquals(View.GONE, qj.findViewById(R.id.camera_list_view).getVisibility());
        assertEquals(View.GONE, qj.findViewById(R.id.four_view_btn).getVisibility());
        room.destoryCamera();
    }

    @Test
    public void fourViewTapFillsSlotAndSlotGoesFull() throws Exception {
        // Four view shows the current camera in the first slot; after 2.5 s and a drained looper
        // that slot's status text is gone.
        click(R.id.four_view_btn);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.four_view).getVisibility());
        Thread.sleep(2500);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, activity.findViewById(R.id.status_txt1).getVisibility());
        ListView list = activity.findViewById(R.id.camera_list_view);
        View row = list.getAdapter().getView(1, null, list);
        // Tapping the garden row puts it in the next slot, and the door keeps playing beside it.
        row.findViewById(R.id.snapshot_view).performClick();
        TestSupport.waitFor(() -> garden.isPlaying());
        assertTrue(garden.isPlaying());
        assertTrue(door.isPlaying());
        TestSupport.waitFor(() -> activity.findViewById(R.id.status_txt2).getVisibility() == View.GONE);
        assertEquals(View.GONE, activity.findViewById(R.id.status_txt2).getVisibility());

        // Tapping the second slot's surface leaves four view and plays that slot's camera alone,
        // so the door stops.
        activity.findViewById(R.id.gl_view2).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.four_view).getVisibility());
        TestSupport.waitFor(() -> garden.isPlaying() && !door.isPlaying());
        assertFalse(door.isPlaying());
        assertTrue(garden.isPlaying());
    }

    @Test
    public void fourViewRightAfterOpeningWaitsForTheSavedSlots() throws Exception {
        // Three more cameras, plus a saved slot list in the cache_cam preference as an ordered
        // JSON array of camera IDs, feed a second door screen.
        BCamera shed = manager.addCamera("BLUE-100004-DDDDD", "Shed", "admin", "x", 0);
        BCamera gate = manager.addCamera("BLUE-100005-EEEEE", "Gate", "admin", "x", 0);
        BCamera room = manager.addCamera("BLUE-100003-CCCCC", "Room", "owner", "Room#2024", 3);
        PreferencesUtil.putString(app, "cache_cam", new JSONArray().put("BLUE-100004-DDDDD")
                .put("BLUE-100002-BBBBB").put("BLUE-100005-EEEEE").put("BLUE-100003-CCCCC").toString());
        Intent intent = new Intent(app, CameraDoorBellPlayActivity.class).putExtra("camHandler", door.getCamHandler());
        ActivityController<CameraDoorBellPlayActivity> second = Robolectric.buildActivity(CameraDoorBellPlayActivity.class, intent).setup();
        // The button is pressed only 30 ms after setup. Four view must still fill its slots from
        // the saved list, so the room camera, saved fourth, ends up playing as well.
        Thread.sleep(30);
        second.get().findViewById(R.id.four_view_btn).performClick();
        // the door takes the oldest slot and the garden, saved second, plays in its own
        TestSupport.waitFor(() -> garden.isPlaying());
        assertTrue(garden.isPlaying());
        TestSupport.waitFor(() -> room.isPlaying());
        // Only the second screen and the cameras added here are released; tearDown handles the
        // rest.
        second.destroy();
        shed.destoryCamera();
        gate.destoryCamera();
        room.destoryCamera();
    }

    @Test
    public void singleViewTapPlaysOtherCameraAndOfflineShowsStatus() throws Exception {
        ListView list = activity.findViewById(R.id.camera_list_view);
        // Outside four view, tapping row 1 replaces the door's stream with the garden's.
        list.getAdapter().getView(1, null, list).findViewById(R.id.snapshot_view).performClick();
        TestSupport.waitFor(() -> garden.isPlaying());
        assertFalse(door.isPlaying());
        assertTrue(garden.isPlaying());
        // its first frame hides the status text before the camera drops
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();

        // A status event of 2 for the playing camera shows the offline text over the picture, and
        // an event of 100 hides it again. The looper is drained after each event so the screen's
        // update runs before the check.
        manager.onCameraStatusEvent(garden.getCamHandler(), 2);
        ShadowLooper.idleMainLooper();
        TextView status = activity.findViewById(R.id.camera_status_txt);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(app.getString(R.string.camera_status_offline), status.getText().toString());
        manager.onCameraStatusEvent(garden.getCamHandler(), 100);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, status.getVisibility());
    }
}
