/*
 * Covers the alarm settings, schedule, preset and 433-device screens opened from the door camera's
 * row. The tests check both what each screen loads from the simulated device and what it writes
 * back. open builds MainActivity, clicks a row button, checks that the started intent names the
 * fragment and the camera, and builds CommonActivity from that intent. positive confirms the
 * latest AlertDialog. Both are package-visible and also used by CameraListActionsTest. Saves are
 * verified by reading settings 8216, 10049 and 10003 from DeviceSimulator.
 */
package com.camera.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bluecam.R;
import com.bluenet.camManager.BCamera;
import com.bluenet.camManager.CameraManager;
import com.bluenet.camManager.DeviceSimulator;
import com.camera.TestSupport;
import com.camera.activity.CommonActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    static final String DOOR = "BLUE-100001-AAAAA";
    private Application app;
    private BCamera door;
    private DeviceSimulator.Device device;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        door = CameraManager.getDeviceManager(app).addCamera(DOOR, "Front door", "admin", "Door#2024", 1);
        device = DeviceSimulator.find(DOOR);
    }

    @After
    public void tearDown() {
        door.destoryCamera();
    }

    static CommonActivity open(int button, Class<?> fragment) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.camera_list_view);
        TestSupport.layout(list);
        // Row 0 is the door camera, the only one added in setUp.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(fragment.getName(), intent.getStringExtra("fragment_class"));
        assertEquals(DOOR, intent.getStringExtra("fragment_param"));
        // CommonActivity is built from the captured intent, so it shows the fragment named in
        // fragment_class for the camera in fragment_param.
        return Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
    }

    private CommonActivity openAlarmSettings() throws Exception {
        // Waits until clear_time_et is filled, so every test starts from the values loaded from
        // the device.
        CommonActivity activity = open(R.id.setting_btn, Setting_AlarmFragment.class);
        EditText clear = activity.findViewById(R.id.clear_time_et);
        TestSupport.waitFor(() -> clear.getText().length() > 0);
        return activity;
    }

    @Test
    public void alarmSettingsOfAnUnknownCameraCloseTheScreen() {
        Intent intent = new Intent(app, CommonActivity.class).putExtra("fragment_class", Setting_AlarmFragment.class.getName())
                .putExtra("fragment_param", "BLUE-999999-ZZZZZ");
        // An ID the manager does not know makes the screen finish during setup.
        assertTrue(Robolectric.buildActivity(CommonActivity.class, intent).setup().get().isFinishing());
    }

    /**
     * The dialog click handlers may post work to the main thread, so the looper is idled before
     * returning.
     */
    static void positive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String text(CommonActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void alarmSettingsLoadEditAndSave() throws Exception {
        CommonActivity activity = openAlarmSettings();
        // The device starts with a clear time of 30 and motion alarm on.
        assertEquals("30", text(activity, R.id.clear_time_et));
        assertTrue(((CheckBox) activity.findViewById(R.id.move_cb)).isChecked());
        activity.findViewById(R.id.io_cb).performClick();
        ((EditText) activity.findViewById(R.id.clear_time_et)).setText("60");
        activity.findViewById(R.id.done_btn).performClick();
        // The device values are written as soon as the click returns. Finishing is asynchronous,
        // so it is awaited separately.
        assertEquals(1, device.setting(8216).getInt("input_armed"));
        assertEquals(60, device.setting(8216).getInt("alarmcleartime"));
        TestSupport.waitFor(activity::isFinishing);
        assertEquals(app.getString(R.string.setting_set_suc), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clearTimeOutside10To120IsRefused() throws Exception {
        CommonActivity activity = openAlarmSettings();
        // Empty and 9 give toast2 and 121 gives toast1. Each refusal leaves the stored 30, while
        // 120 as the upper bound is accepted.
        String[][] cases = {{"", "setting_alarm_time_clear_toast2"}, {"9", "setting_alarm_time_clear_toast2"},
                {"121", "setting_alarm_time_clear_toast1"}};
        for (String[] c : cases) {
            ((EditText) activity.findViewById(R.id.clear_time_et)).setText(c[0]);
            activity.findViewById(R.id.done_btn).performClick();
            assertEquals(app.getString(app.getResources().getIdentifier(c[1], "string", "com.bluecam")), ShadowToast.getTextOfLatestToast());
            assertEquals(30, device.setting(8216).getInt("alarmcleartime"));
        }
        ((EditText) activity.findViewById(R.id.clear_time_et)).setText("120");
        activity.findViewById(R.id.done_btn).performClick();
        assertEquals(120, device.setting(8216).getInt("alarmcleartime"));
    }

    @Test
    public void sensitivityBandsBothWays() throws Exception {
        // stored value -> label and picker row
        int[][] bands = {{3, 2}, {6, 1}, {8, 0}};
        // Stored 3, 6 and 8 show low, middle and high and check picker rows 2, 1 and 0. The picker
        // therefore lists high first.
        String[] labels = {"setting_alerm_audio_levellow", "setting_alerm_audio_levelmiddle", "setting_alerm_audio_levelhigh"};
        for (int i = 0; i < bands.length; i++) {
            device.put(8216, "motion_sensitivity", bands[i][0]);
            // A new screen is opened for each value because the sensitivity is read when the
            // screen loads.
            CommonActivity activity = openAlarmSettings();
            assertEquals(app.getString(app.getResources().getIdentifier(labels[i], "string", "com.bluecam")), text(activity, R.id.move_strong_tv));
            activity.findViewById(R.id.move_strong_view).performClick();
            ListView rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            assertEquals(bands[i][1], rows.getCheckedItemPosition());
        }
        // picked row -> stored value
        int[] stored = {10, 5, 1};
        // Picking rows 0, 1 and 2 stores 10, 5 and 1.
        CommonActivity activity = openAlarmSettings();
        for (int row = 0; row < 3; row++) {
            activity.findViewById(R.id.move_strong_view).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, row, row);
            positive();
            ((EditText) activity.findViewById(R.id.clear_time_et)).setText("30");
            // The clear time is reset to 30 before each save so the range check cannot refuse it.
            activity.findViewById(R.id.done_btn).performClick();
            assertEquals(stored[row], device.setting(8216).getInt("motion_sensitivity"));
        }
    }

    @Test
    public void alarmAudioRowsAreForbidHighMiddleLow() throws Exception {
        CommonActivity activity = openAlarmSettings();
        String[] labels = {"setting_alerm_audio_levelforbid", "setting_alerm_audio_levelhigh", "setting_alerm_audio_levelmiddle",
                "setting_alerm_audio_levellow"};
        // Rows are walked from 3 down to 0. The stored alarm_audio equals the row index, and
        // voice_cb is checked for any row but 0.
        for (int row = 3; row >= 0; row--) {
            activity.findViewById(R.id.voice_strong_view).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, row, row);
            positive();
            assertEquals(app.getString(app.getResources().getIdentifier(labels[row], "string", "com.bluecam")), text(activity, R.id.voice_strong_tv));
            assertEquals(row > 0, ((CheckBox) activity.findViewById(R.id.voice_cb)).isChecked());
            activity.findViewById(R.id.done_btn).performClick();
            assertEquals(row, device.setting(8216).getInt("alarm_audio"));
        }
    }

    @Test
    public void presetAndScheduleScreensSaveOnTheCamera() throws Exception {
        CommonActivity activity = openAlarmSettings();
        // Toggles motion detection, then opens the schedule screen from the same activity.
        activity.findViewById(R.id.move_cb).performClick();
        activity.findViewById(R.id.alarm_time_set_view).performClick();
        Intent schedule = shadowOf(activity).getNextStartedActivity();
        assertEquals(Setting_AlarmTimeSetFragment.class.getName(), schedule.getStringExtra("fragment_class"));
        CommonActivity time = Robolectric.buildActivity(CommonActivity.class, schedule).setup().get();
        TestSupport.waitFor(() -> text(time, R.id.start_et).length() > 0);
        ((CheckBox) time.findViewById(R.id.time_enable_cb)).setChecked(true);
        ((EditText) time.findViewById(R.id.start_et)).setText("22:00");
        time.findViewById(R.id.done_btn).performClick();
        // The schedule save lands on the device later, so the test polls for enable to read 1.
        TestSupport.waitFor(() -> device.setting(10049).optInt("enable") == 1);
        assertEquals("22:00", device.setting(10049).getString("start"));

        // A copy of the schedule intent keeps the camera ID and swaps in the preset fragment.
        Intent preset = new Intent(schedule).putExtra("fragment_class", Setting_Alarm_PresetFragment.class.getName());
        CommonActivity presets = Robolectric.buildActivity(CommonActivity.class, preset).setup().get();
        ListView list = presets.findViewById(R.id.setting_list);
        // The preset list checks row 0 once it has loaded, so the wait marks when the list is
        // ready.
        TestSupport.waitFor(() -> list.getCheckedItemPosition() == 0);
        list.setItemChecked(2, true);
        presets.findViewById(R.id.done_btn).performClick();
        assertEquals(2, device.setting(8216).getInt("preset"));
    }

    @Test
    public void alarm433ListChangesOnTheCamera() throws Exception {
        CommonActivity activity = open(R.id.alarm_433_btn, Alarm433DeviceFragment.class);
        ListView list = activity.findViewById(R.id.setting_list);
        // The device starts with two entries: "Back door" and one shown with the remote label.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Back door", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.name_txt)).getText());
        assertEquals(app.getString(R.string.alarm433_remote), ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.name_txt)).getText());

        list.getAdapter().getView(0, null, list).findViewById(R.id.audio_btn).performClick();
        // The audio button on the first entry writes 0 at once, and a second click later makes it
        // nonzero again.
        assertEquals(0, device.setting(10003).getJSONArray("devices").getJSONObject(0).getInt("alarm_audio"));
        // done adds a third entry. Deleting row 2 brings the list and the device back to two.
        activity.findViewById(R.id.done_btn).performClick();
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
        list.getAdapter().getView(2, null, list).findViewById(R.id.del_btn).performClick();
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(2, device.setting(10003).getJSONArray("devices").length());
        list.getAdapter().getView(0, null, list).findViewById(R.id.audio_btn).performClick();
        assertFalse(device.setting(10003).getJSONArray("devices").getJSONObject(0).getInt("alarm_audio") == 0);
    }
}
