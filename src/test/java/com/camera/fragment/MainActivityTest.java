/*
 * Checks how the main list renders each saved camera: its name, its status text, which row buttons
 * appear for a given status, user and device type, and which weak-password hint appears. Cameras
 * are added before MainActivity is built, and the tests expect the rows in the order the cameras
 * were added. row lays out the RecyclerView and returns the item view at a position. Status
 * changes are pushed through onCameraStatusEvent and show up only after the main looper is idled.
 */
package com.camera.fragment;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bluecam.R;
import com.bluenet.camManager.BCamera;
import com.bluenet.camManager.CameraManager;
import com.camera.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private CameraManager manager;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        manager = CameraManager.getDeviceManager(RuntimeEnvironment.getApplication());
    }

    private View row(MainActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.camera_list_view);
        // Without a layout pass no holder exists for the position, and the lookup returns null.
        TestSupport.layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int visibility(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    @Test
    public void listsSavedCamerasAndFollowsStatus() {
        BCamera door = manager.addCamera("BLUE-100001-AAAAA", "Front door", "admin", "Door#2024", 1);
        // An empty name is shown as "IPCAM", and the wrong password gives the wrong-credentials
        // status text.
        manager.addCamera("BLUE-100003-CCCCC", "", "admin", "wrong", 3);
        // An ID the test expects to be reported offline.
        manager.addCamera("NOT-ON-LAN", "Shed", "admin", "x", 0);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = c.get();
        // Name and status are joined with newlines so one assertEquals checks both and a failure
        // shows both texts.
        assertEquals("Front door\nOnline\n", name(row(activity, 0)) + status(row(activity, 0)));
        assertEquals("IPCAM\nWrong user name or password\n", name(row(activity, 1)) + status(row(activity, 1)));
        assertEquals("Shed\nOffline\n", name(row(activity, 2)) + status(row(activity, 2)));

        // Status 0 switches row 0 to "Connecting…". The row changes only after the main looper is
        // idled.
        manager.onCameraStatusEvent(door.getCamHandler(), 0);
        ShadowLooper.idleMainLooper();
        assertEquals("Connecting…\n", status(row(activity, 0)));
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.device_name_txt)).getText() + "\n";
    }

    private static String status(View row) {
        return ((TextView) row.findViewById(R.id.status_item)).getText() + "\n";
    }

    @Test
    public void rowButtonsFollowStatusUserAndType() {
        // An online camera whose saved user is "guest", not "admin".
        manager.addCamera("BLUE-100001-AAAAA", "guest door", "guest", "Guest#2024", 1);
        manager.addCamera("BLUE-100002-BBBBB", "garden", "admin", "123456", 0);
        manager.addCamera("NOT-ON-LAN", "offline", "admin", "abc", 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // online, and the saved user is not the camera's admin: no settings, messages, arming, 433 or hint
        View guestRow = row(activity, 0);
        // Each of the five buttons and the hint must be hidden for the non-admin user.
        for (int id : new int[]{R.id.setting_btn, R.id.msg_btn, R.id.bf_btn, R.id.alarm_433_btn, R.id.week_pwd_view}) {
            assertEquals(View.GONE, visibility(guestRow, id));
        }
        // online admin of a type-0 camera with a digits-only password: settings, messages and the weak hint
        View garden = row(activity, 1);
        assertEquals(View.VISIBLE, visibility(garden, R.id.setting_btn));
        assertEquals(View.VISIBLE, visibility(garden, R.id.msg_btn));
        // Arming stays hidden for a type-0 camera, even with the admin user.
        assertEquals(View.GONE, visibility(garden, R.id.bf_btn));
        assertEquals(View.VISIBLE, visibility(garden, R.id.week_pwd_view));
        // offline: settings and messages shown, no hint, and no arming or 433 without the admin user
        View offline = row(activity, 2);
        // Offline rows still offer settings and messages, but not the password hint.
        assertEquals(View.VISIBLE, visibility(offline, R.id.setting_btn));
        assertEquals(View.VISIBLE, visibility(offline, R.id.msg_btn));
        assertEquals(View.GONE, visibility(offline, R.id.week_pwd_view));
        assertEquals(View.GONE, visibility(offline, R.id.bf_btn));
    }

    @Test
    public void typeOneAdminGetsArmingAnd433() {
        BCamera door = manager.addCamera("BLUE-100001-AAAAA", "door", "admin", "Door#2024", 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, visibility(row(activity, 0), R.id.bf_btn));
        assertEquals(View.VISIBLE, visibility(row(activity, 0), R.id.alarm_433_btn));
        // Arming is set on the camera object, then a status event of 100 makes the row redraw; the
        // icon becomes the armed mipmap.
        door.setZone_arming(1);
        manager.onCameraStatusEvent(door.getCamHandler(), 100);
        ShadowLooper.idleMainLooper();
        assertEquals(R.mipmap.alarm433_type_bf, Shadows.shadowOf(
                ((ImageView) row(activity, 0).findViewById(R.id.bf_btn)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void passwordHintsInOrder() {
        // Each case is a password, a user and the expected hint's string name. Empty gives toast;
        // digits-only and letters-only give toast1; a strong password with user "Admin" gives
        // toast2, so "Admin" is not treated as "admin".
        String[][] cases = {
                {"", "admin", "pwd_empty_toast"},
                {"123456", "admin", "pwd_empty_toast1"},
                {"abcdef", "admin", "pwd_empty_toast1"},
                {"Door#2024", "Admin", "pwd_empty_toast2"},
        };
        for (int i = 0; i < cases.length; i++) {
            // setStatus(100) marks each camera online directly, so the rows show hints without
            // waiting for a connection.
            manager.addCamera("ID" + i, "n" + i, cases[i][1], cases[i][0], 0).setStatus(100);
        }
        // the owner of a camera whose admin is not called admin, with a strong password: no hint
        manager.addCamera("BLUE-100003-CCCCC", "strong", "owner", "Room#2024", 0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < cases.length; i++) {
            // getIdentifier resolves the name in package com.bluecam at run time and returns 0
            // when the name is not found.
            int id = activity.getResources().getIdentifier(cases[i][2], "string", "com.bluecam");
            assertEquals(activity.getString(id), ((TextView) row(activity, i).findViewById(R.id.pwd_week_item)).getText().toString());
        }
        assertEquals(View.VISIBLE, visibility(row(activity, cases.length), R.id.setting_btn));
        assertEquals(View.GONE, visibility(row(activity, cases.length), R.id.week_pwd_view));
    }
}
