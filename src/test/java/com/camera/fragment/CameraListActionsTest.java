/*
 * Exercises the per-row action buttons of the main camera list against simulated devices: the
 * arming toggle, delete with confirmation, the weak-password dialog, the wrong-credentials dialog
 * and the QR share. Each check reads either the app's BCamera or the settings stored by
 * DeviceSimulator. row idles the main looper, lays out the RecyclerView and returns a child of the
 * holder at a position. fill types into the latest dialog. tearDown destroys every camera the
 * manager still lists, so a test that adds cameras leaves none behind.
 */
package com.camera.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bluecam.R;
import com.bluenet.camManager.BCamera;
import com.bluenet.camManager.CameraManager;
import com.bluenet.camManager.DeviceSimulator;
import com.camera.TestSupport;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * NATIVE graphics mode makes bitmaps hold real pixels, which the QR share test needs in order to
 * decode the image.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraListActionsTest {
    private Application app;
    private CameraManager manager;
    /**
     * Set by each test before row is called, because row reads it.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        manager = CameraManager.getDeviceManager(app);
    }

    @After
    public void tearDown() {
        for (BCamera camera : manager.getCameraList()) {
            camera.destoryCamera();
        }
    }

    private View row(int position, int id) {
        RecyclerView list = activity.findViewById(R.id.camera_list_view);
        // Idling first applies adapter updates queued on the main thread before the holders are
        // looked up.
        ShadowLooper.idleMainLooper();
        TestSupport.layout(list);
        // findViewHolderForAdapterPosition returns null for a position that has not been laid out,
        // which is why layout runs first.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /**
     * Acts on ShadowDialog.getLatestDialog, so it must follow the click that opened the dialog.
     */
    private static void fill(int id, String text) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(id)).setText(text);
    }

    @Test
    public void armingTogglesOnTheCameraAndInTheRow() throws Exception {
        BCamera door = manager.addCamera("BLUE-100001-AAAAA", "Front door", "admin", "Door#2024", 1);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        row(0, R.id.bf_btn).performClick();
        // Setting 10003 on the simulator changes as soon as the click returns; no waiting is
        // needed.
        assertEquals(1, DeviceSimulator.find("BLUE-100001-AAAAA").setting(10003).getInt("zone_arming"));
        // The row is fetched again on each poll because the icon updates later. The drawable is
        // matched by the resource ID it was created from.
        TestSupport.waitFor(() -> Shadows.shadowOf(((ImageView) row(0, R.id.bf_btn)).getDrawable()).getCreatedFromResId() == R.mipmap.alarm433_type_bf);
        assertEquals(1, door.getZone_arming());
        row(0, R.id.bf_btn).performClick();
        // A second click writes zone_arming back to 0.
        assertEquals(0, DeviceSimulator.find("BLUE-100001-AAAAA").setting(10003).getInt("zone_arming"));
    }

    @Test
    public void deleteAsksThenRemoves() {
        manager.addCamera("BLUE-100002-BBBBB", "Garden", "admin", "123456", 0);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The negative button dismisses the dialog and leaves the single camera in place.
        row(0, R.id.delete_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(1, manager.getCameraList().size());
        row(0, R.id.delete_btn).performClick();
        // positive clicks the confirm button and idles the looper, so the removal is applied
        // before the counts are read.
        SettingsTest.positive();
        assertEquals(0, manager.getCameraList().size());
        // The adapter drops the row too, not just the manager.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.camera_list_view)).getAdapter().getItemCount());
    }

    @Test
    public void weakPasswordHintSetsNewUserOnTheCameraAndReconnects() throws Exception {
        BCamera garden = manager.addCamera("BLUE-100002-BBBBB", "Garden", "admin", "123456", 0);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // an empty user is refused by the camera, and the app says so
        row(0, R.id.week_pwd_view).performClick();
        // An empty user with a valid password; the assertions below expect the set-fail toast.
        fill(R.id.user_et, "");
        fill(R.id.pwd_et, "Garden#77");
        SettingsTest.positive();
        TestSupport.waitFor(() -> ShadowToast.showedToast(app.getString(R.string.setting_set_fail)));
        assertEquals(app.getString(R.string.setting_set_fail), ShadowToast.getTextOfLatestToast());

        row(0, R.id.week_pwd_view).performClick();
        fill(R.id.user_et, "keeper");
        fill(R.id.pwd_et, "Garden#77");
        SettingsTest.positive();
        // After a successful save the camera is expected to pass through status 0 before
        // reconnecting, so the success toast is checked while it is still reconnecting.
        TestSupport.waitFor(() -> garden.getStatus() == 0);
        assertEquals(app.getString(R.string.setting_set_suc), ShadowToast.getTextOfLatestToast());
        TestSupport.waitFor(() -> garden.getStatus() == 100);
        assertEquals(100, garden.getStatus());
        // The simulated device must now accept the new user and password.
        assertTrue(DeviceSimulator.find("BLUE-100002-BBBBB").login("keeper", "Garden#77"));
        assertEquals("keeper", garden.getCameraBean().getUsername());
        // the hint is gone: the password is strong and the user is not admin
        assertEquals(View.GONE, row(0, R.id.week_pwd_view).getVisibility());
    }

    @Test
    public void wrongPasswordNameAndTypeAreCorrected() throws Exception {
        BCamera room = manager.addCamera("BLUE-100003-CCCCC", "Room", "owner", "bad", 0);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Status 1 right after setup marks wrong credentials, which shows err_userpwd_view in the
        // row.
        assertEquals(1, room.getStatus());
        row(0, R.id.err_userpwd_view).performClick();
        fill(R.id.name_et, "Living room");
        fill(R.id.pwd_et, "Room#2024");
        fill(R.id.type_et, "3");
        SettingsTest.positive();
        TestSupport.waitFor(() -> room.getStatus() == 100);
        assertEquals(100, room.getStatus());
        assertEquals("Living room", room.getCameraBean().getDevName());
        assertEquals(3, room.getCameraBean().getDeviceType());
        // kept by the SDK: a new manager reads the corrected camera back
        TestSupport.reset();
        assertEquals("Room#2024", CameraManager.getDeviceManager(app).getCamera("BLUE-100003-CCCCC").getCameraBean().getPassword());
    }

    @Test
    public void shareShowsTheCameraIdAsQrCode() throws Exception {
        manager.addCamera("BLUE-100002-BBBBB", "Garden", "admin", "123456", 0);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        row(0, R.id.qrcode_share_btn).performClick();
        ImageView qr = ShadowDialog.getLatestDialog().findViewById(R.id.qr_iv);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // getPixels fills ARGB ints row by row. RGBLuminanceSource turns them into luminance, and
        // HybridBinarizer makes the black-and-white matrix that QRCodeReader decodes.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertEquals("BLUE-100002-BBBBB", text);
    }
}
