/*
 * Runs under Robolectric against CameraSettingPresenter, bound by device ID to one camera, and
 * checks three rules. Each getter and setter must reach that camera and its answer must come back
 * to the view. A user change must rebuild the session only when the camera accepts it, and stray
 * events must be dropped. The view stores each get answer by parameter key in got and each set
 * result as key=result in set; both are concurrent collections because the answers are delivered
 * from the camera's threads. Tests wait on them through TestSupport.waitFor instead of fixed
 * sleeps, except where a refused change must be shown to leave the camera online.
 */
package com.camera.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.opengl.GLSurfaceView;

import com.bluenet.camManager.BCamera;
import com.bluenet.camManager.CameraManager;
import com.bluenet.camManager.DeviceSimulator;
import com.camera.TestSupport;
import com.camera.component.ShaderRender;
import com.camera.view.ICameraSettingView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CameraSettingPresenterRulesTest {
    /**
     * Keyed by parameter key, so a second answer for one key replaces the first and the size
     * counts distinct keys.
     */
    private final Map<Long, String> got = new ConcurrentHashMap<Long, String>();
    private final List<String> set = new CopyOnWriteArrayList<String>();
    private BCamera door;
    private DeviceSimulator.Device device;
    private CameraSettingPresenter presenter;

    private final ICameraSettingView view = new ICameraSettingView() {
        public void onShowEditCamInfo(BCamera camera) {}
        public void onGetParamResult(long paramKey, String param) { got.put(paramKey, param); }
        public void onSetParamResult(long paramKey, int result) { set.add(paramKey + "=" + result); }
    };

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        Application app = RuntimeEnvironment.getApplication();
        door = CameraManager.getDeviceManager(app).addCamera("BLUE-100001-AAAAA", "Front door", "admin", "Door#2024", 1);
        device = DeviceSimulator.find("BLUE-100001-AAAAA");
        presenter = new CameraSettingPresenter();
        presenter.bindView(view, app);
        presenter.initPresenter("BLUE-100001-AAAAA");
    }

    @After
    public void tearDown() {
        presenter.unBindView();
        door.destoryCamera();
    }

    @Test
    public void otherCallsReachTheCameraAndHandBackItsAnswer() throws Exception {
        // Each setter comes before its getter, so the answer is expected to hold the value just
        // set, for example record_cover after setSdCardParam.
        presenter.getCameraInfo();
        presenter.getUserInfo();
        presenter.setSdCardParam("{\"record_cover\":1}");
        presenter.getSdCardParam();
        presenter.setRecordTimeParam("{\"record_time\":60}");
        presenter.getRecordTimeParam();
        presenter.setCameraTime("{\"tz\":8}");
        presenter.getCameraTime();
        presenter.setCameraMail("{\"sender\":\"a@b\"}");
        presenter.getCameraMail();
        presenter.setLanParam("{\"dhcp\":1}");
        presenter.getLanParam();
        presenter.setLedParam("{\"led\":0}");
        presenter.getLedParam();
        presenter.setWifiParam("{\"ssid\":\"home\"}");
        presenter.getWifiStatus();
        presenter.formartSdcard();
        presenter.setAlarmTimeParam("{\"enable\":1}");
        presenter.getAlarmTimeParam();
        // Waits for twelve distinct keys, one more than the eleven checked below.
        TestSupport.waitFor(() -> got.size() == 12);
        assertTrue(got.get(9985L).contains("BlueCam"));
        assertTrue(got.get(32768L).contains("tf_total"));
        assertEquals("{\"user\":\"admin\"}", got.get(8195L));
        assertTrue(got.get(8211L).contains("home"));
        assertTrue(got.get(8225L).contains("record_cover"));
        assertTrue(got.get(32769L).contains("60"));
        assertTrue(got.get(8214L).contains("tz"));
        assertTrue(got.get(8201L).contains("a@b"));
        assertTrue(got.get(10012L).contains("dhcp"));
        assertTrue(got.get(10046L).contains("led"));
        assertTrue(got.get(10049L).contains("\"enable\":1"));
        // record time, LED and schedule results are only logged; the others reach the view with 1
        assertEquals("[8226=1, 8213=1, 8200=1, 10011=1, 8210=1, 8228=1]", set.toString());

        ShaderRender render = new ShaderRender(new GLSurfaceView(RuntimeEnvironment.getApplication()));
        presenter.playStream(render);
        // playing is set and cleared at once inside BCamera.playStream and closeStream, so these
        // checks need no wait.
        assertTrue(door.isPlaying());
        presenter.stopStream();
        assertTrue(!door.isPlaying());
        presenter.controlCamera(3);
        // lastPtz holds only the latest pan and tilt command.
        assertEquals(3, device.lastPtz);
    }

    @Test
    public void userChangeRebuildsTheSessionOnlyOnSuccess() throws Exception {
        presenter.setUserInfo("", "", "{\"user\":\"\"}");
        TestSupport.waitFor(() -> !set.isEmpty());
        // An empty user and password are refused with 0. After 1.3 s the camera must still be at
        // status 100, online.
        assertEquals("[8194=0]", set.toString());
        Thread.sleep(1300);
        assertEquals(100, door.getStatus());

        door.getCameraBean().setUsername("admin");
        presenter.setUserInfo("boss", "Boss#1", "{\"user\":\"boss\",\"pwd\":\"Boss#1\"}");
        TestSupport.waitFor(() -> set.size() == 2);
        assertEquals("8194=1", set.get(1));
        // In BCamera only connectCamera, after a login, updates adminUser, so waiting for boss
        // waits for the rebuilt session, which must end online.
        TestSupport.waitFor(() -> "boss".equals(door.getAdminUser()));
        assertEquals(100, door.getStatus());
        assertEquals("boss", door.getAdminUser());
    }

    @Test
    public void eventsOfOtherCamerasAreIgnored() {
        // The handle plus one belongs to no bound camera, and key 8193 of the bound camera is
        // expected to be ignored too, so neither collection may change.
        presenter.onSetParamsEvent(door.getCamHandler() + 1, 8215, 1);
        presenter.onGetParamsEvent(door.getCamHandler() + 1, 8216, "{}");
        presenter.onGetParamsEvent(door.getCamHandler(), 8193, "{}");
        assertTrue(set.isEmpty());
        assertTrue(got.isEmpty());
    }
}
