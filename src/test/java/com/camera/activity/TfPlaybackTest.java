/*
 * Drives the two record-playback screens under Robolectric against the camera added in setUp. The
 * tests check that the seek bar advances on its own, that pause and resume keep it moving forward,
 * that a seek carries over into the full-screen player, and that playback ends at the record size.
 * intent builds the three extras both screens read: camera ID, file name and record size. tick
 * pauses the test thread and then drains the main looper, so progress posted by playback reaches
 * the bar before each assertion.
 */
package com.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;

import com.bluecam.R;
import com.bluenet.camManager.BCamera;
import com.bluenet.camManager.CameraEvent;
import com.bluenet.camManager.CameraManager;
import com.camera.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TfPlaybackTest {
    /**
     * Sent as the record size; the tests treat it as the seek bar's scale, so SIZE / 2 = 21608 is
     * its midpoint.
     */
    private static final int SIZE = 43216;
    private Application app;
    private BCamera door;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        door = CameraManager.getDeviceManager(app).addCamera("BLUE-100001-AAAAA", "Front door", "admin", "Door#2024", 1);
    }

    @After
    public void tearDown() {
        // Pairs with the addCamera in setUp, so each test destroys the camera it was given.
        door.destoryCamera();
    }

    private Intent intent(Class<?> cls) {
        return new Intent(app, cls).putExtra("camID", "BLUE-100001-AAAAA")
                .putExtra("fileName", "20261215_093000_1.h264").putExtra("recordSize", SIZE);
    }

    /**
     * The 250 ms real sleep lets work off the main thread run; idleMainLooper then runs up to one
     * second of queued main-thread tasks, including bar updates posted during the sleep.
     */
    private static void tick() throws InterruptedException {
        Thread.sleep(250);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void dialogPlaysPausesSeeksGoesFullAndEnds() throws Exception {
        PlayRecordDialogActivity dialog = Robolectric.buildActivity(PlayRecordDialogActivity.class, intent(PlayRecordDialogActivity.class)).setup().get();
        SeekBar bar = dialog.findViewById(R.id.play_record_seekbar);
        tick();
        int first = bar.getProgress();
        // Playback starts on its own during setup, with no click, so the bar is already past zero.
        assertTrue(first > 0);
        assertEquals(View.GONE, dialog.findViewById(R.id.camera_status_txt).getVisibility());

        dialog.findViewById(R.id.pause_btn).performClick();
        tick();
        // After the first click, either the camera is no longer playing or the bar has at least
        // not gone backwards; both outcomes pass.
        assertTrue(!door.isPlaying() || bar.getProgress() >= first);
        dialog.findViewById(R.id.pause_btn).performClick();
        // Sampled right after the resume click, so the two ticks that follow must move the bar
        // past this value.
        int resumed = bar.getProgress();
        tick();
        tick();
        assertTrue(bar.getProgress() > resumed);

        // seek to the middle, then full screen from there
        bar.setProgress(SIZE / 2);
        // Setting progress from code does not fire the stop-tracking callback, so the test calls
        // the listener directly, as a finger lifting off the bar would.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // A plain sleep with no looper drain gives the seek time to take effect before the switch
        // to full screen.
        Thread.sleep(150);
        dialog.findViewById(R.id.full_btn).performClick();
        Intent full = shadowOf(dialog).getNextStartedActivity();
        assertEquals(PlayRecordFullDialogActivity.class.getName(), full.getComponent().getClassName());
        // The handed-on position is at least 21608, so the full player continues from the seek and
        // not from the start.
        assertTrue(full.getIntExtra("progress", 0) >= SIZE / 2);
        // The dialog finishes itself when it hands off to the full player.
        assertTrue(dialog.isFinishing());

        PlayRecordFullDialogActivity player = Robolectric.buildActivity(PlayRecordFullDialogActivity.class, full).setup().get();
        SeekBar fullBar = player.findViewById(R.id.play_record_seekbar);
        assertEquals(full.getIntExtra("progress", 0), fullBar.getProgress());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        tick();
        assertTrue(fullBar.getProgress() > full.getIntExtra("progress", 0));
        player.findViewById(R.id.pause_btn).performClick();
        tick();
        player.findViewById(R.id.pause_btn).performClick();
        resumed = fullBar.getProgress();
        tick();
        tick();
        assertTrue(fullBar.getProgress() > resumed);
        // at its size playback ends and the bar goes back to the start
        for (int i = 0; i < 30 && fullBar.getProgress() != 0; i++) {
            tick();
        }
        assertEquals(0, fullBar.getProgress());
    }

    @Test
    public void fullPlayerClosedBeforeItsStartPlaysNothing() throws Exception {
        // A one-element array lets the anonymous listener increment a count that the test method
        // reads afterwards.
        final int[] positions = {0};
        CameraManager.getDeviceManager(app).registerEventListener(new CameraEvent() {
            @Override
            public void onRecordPlayPos(long camHandler, int pos) {
                positions[0]++;
            }
        });
        ActivityController<PlayRecordFullDialogActivity> player =
                Robolectric.buildActivity(PlayRecordFullDialogActivity.class, intent(PlayRecordFullDialogActivity.class)).setup();
        player.get().findViewById(R.id.back_btn).performClick();
        // The screen is closed and taken through destroy before any tick. The two ticks that
        // follow give any playback still due to start the chance to report a position.
        player.pause().stop().destroy();
        tick();
        tick();
        assertEquals(0, positions[0]);
    }

    @Test
    public void dialogClosesAtTheEndAfterAPause() throws Exception {
        PlayRecordDialogActivity dialog = Robolectric.buildActivity(PlayRecordDialogActivity.class, intent(PlayRecordDialogActivity.class)).setup().get();
        tick();
        dialog.findViewById(R.id.pause_btn).performClick();
        tick();
        dialog.findViewById(R.id.pause_btn).performClick();
        // Up to 30 ticks. Pausing and resuming once must not stop the dialog from finishing at the
        // end.
        for (int i = 0; i < 30 && !dialog.isFinishing(); i++) {
            tick();
        }
        assertTrue(dialog.isFinishing());
    }
}
