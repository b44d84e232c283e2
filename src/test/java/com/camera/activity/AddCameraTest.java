/*
 * Walks the add-camera flow end to end under Robolectric. From the main screen's add button it
 * goes through the Wi-Fi step, which shows the current SSID and the remembered password and saves
 * the new one, and the sending step, whose 30 s countdown opens the search screen unless the user
 * leaves first. On the search list, choosing a camera and entering its password adds it, and the
 * camera then appears on the main screen. setUp resets the shared singletons and fakes a connected
 * Wi-Fi network.
 */
package com.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioTrack;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bluecam.R;
import com.bluenet.camManager.BCamera;
import com.bluenet.camManager.CameraManager;
import com.camera.TestSupport;
import com.camera.fragment.Add_SearchFragment;
import com.camera.fragment.MainActivity;
import com.mediatek.elian.ElianNative;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AddCameraTest {
    private Application app;
    private CameraManager manager;

    @Before
    public void setUp() throws Exception {
        // Clears the simulated devices and singletons, so each test starts with no saved cameras.
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        manager = CameraManager.getDeviceManager(app);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(wifi).setConnectionInfo(info);
        // Pre-stores a password under the SSID, which the Wi-Fi step must show as remembered.
        app.getSharedPreferences("wlan", Context.MODE_PRIVATE).edit().putString("HomeNet", "remembered").commit();
        // Granted up front, because reading the Wi-Fi name needs location.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        for (BCamera camera : manager.getCameraList()) {
            camera.destoryCamera();
        }
    }

    @Test
    public void addButtonLeadsThroughWifiStepsToSearchAndTheChosenCameraIsListed() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.add_camera_btn).performClick();
        Intent step2 = shadowOf(main).getNextStartedActivity();
        WifiConfigSetup2Activity setup2 = Robolectric.buildActivity(WifiConfigSetup2Activity.class, step2).setup().get();
        // the SSID without its quotes, and the password remembered for it
        assertEquals("HomeNet", ((TextView) setup2.findViewById(R.id.wifi_ssid_et)).getText().toString());
        assertEquals("remembered", ((EditText) setup2.findViewById(R.id.wifi_pwd_et)).getText().toString());
        ((EditText) setup2.findViewById(R.id.wifi_pwd_et)).setText("Home#Pass");
        setup2.findViewById(R.id.done_btn).performClick();
        // Pressing done stores the edited password under the SSID before moving on to the next
        // step.
        assertEquals("Home#Pass", app.getSharedPreferences("wlan", Context.MODE_PRIVATE).getString("HomeNet", ""));
        Intent step3 = shadowOf(setup2).getNextStartedActivity();
        assertEquals("HomeNet", step3.getStringExtra("wifi_name"));
        assertEquals("Home#Pass", step3.getStringExtra("wifi_pwd"));

        // back during the countdown: no search screen comes later
        WifiConfigSetup3Activity left = Robolectric.buildActivity(WifiConfigSetup3Activity.class, step3).setup().get();
        left.findViewById(R.id.done_btn).performClick();
        // Leaving during the countdown must cancel it: even after 31 s of looper time, nothing is
        // started.
        left.findViewById(R.id.back_btn).performClick();
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertNull(shadowOf(left).getNextStartedActivity());

        final List<Integer> playStates = new CopyOnWriteArrayList<>();
        // The listener may be called from whatever thread writes the audio, hence the thread-safe
        // list.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> playStates.add(track.getPlayState()));
        WifiConfigSetup3Activity setup3 = Robolectric.buildActivity(WifiConfigSetup3Activity.class, step3).setup().get();
        setup3.findViewById(R.id.done_btn).performClick();
        // Waits in real time for sending to begin before the checks below.
        Thread.sleep(2300);
        // the tones go out on a started track
        assertTrue(playStates.contains(AudioTrack.PLAYSTATE_PLAYING));
        // sending returns the SSID and the password while sending is under way, and null once it
        // has stopped, as checked after the countdown.
        assertEquals("HomeNet", ElianNative.sending()[0]);
        assertEquals("Home#Pass", ElianNative.sending()[1]);
        // the countdown: 30 s, then the search
        ShadowLooper.idleMainLooper(28, TimeUnit.SECONDS);
        // After 28 s nothing has started; 3 s more passes the 30 s mark at 31 s, and the search
        // screen opens.
        assertNull(shadowOf(setup3).getNextStartedActivity());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent search = shadowOf(setup3).getNextStartedActivity();
        // The search is a fragment hosted by CommonActivity and named in the fragment_class extra.
        assertEquals(Add_SearchFragment.class.getName(), search.getStringExtra("fragment_class"));
        assertTrue(setup3.isFinishing());
        // Both Wi-Fi steps finish when the search opens, so back does not return to them.
        assertTrue(setup2.isFinishing());
        assertNull(ElianNative.sending());

        CommonActivity searchScreen = Robolectric.buildActivity(CommonActivity.class, search).setup().get();
        ListView found = searchScreen.findViewById(R.id.setting_list);
        // The list fills from discovery done off the main thread, so the test polls until three
        // entries have appeared.
        TestSupport.waitFor(() -> found.getAdapter().getCount() == 3);
        // Position 1 is the second found camera, which the status check below identifies as
        // BLUE-100002-BBBBB.
        found.performItemClick(null, 1, 1);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.pwd_et)).setText("123456");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Polls until the chosen camera is saved and reports status 100.
        TestSupport.waitFor(() -> manager.getCamera("BLUE-100002-BBBBB") != null && manager.getCamera("BLUE-100002-BBBBB").getStatus() == 100);
        assertEquals(100, manager.getCamera("BLUE-100002-BBBBB").getStatus());
        // Adding the camera closes the search screen.
        assertTrue(searchScreen.isFinishing());

        // A new main screen reads the saved list, and laying it out makes the recycler bind row 0.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.camera_list_view);
        TestSupport.layout(list);
        assertEquals("Garden", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.device_name_txt)).getText());
    }
}
