/*
 * Tests CameraMsgPresenter's rules for the message screens: the order and day headers of stored
 * pictures, the video type taken from a record's file name, the refusal of download paths that
 * leave the video folder, and the end of a stalled download with its local record kept. view is a
 * stub that collects loaded messages and download completions into lists the tests read. setUp
 * binds the view and initialises the presenter with the door camera's ID before any other call,
 * and tearDown unbinds it and destroys the camera.
 */
package com.camera.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.bluenet.camManager.BCamera;
import com.bluenet.camManager.CameraManager;
import com.bluenet.camManager.MessageBean;
import com.bluenet.db.MessageDao;
import com.camera.TestSupport;
import com.camera.fragment.Msg_TfVideoFragment;
import com.camera.view.ICameraMsgView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraMsgPresenterRulesTest {
    private static final String DOOR = "BLUE-100001-AAAAA";
    private final List<MessageBean> loaded = new ArrayList<MessageBean>();
    private final List<String> downloads = new ArrayList<String>();
    private Application app;
    private BCamera door;
    private CameraMsgPresenter presenter;

    private final ICameraMsgView view = new ICameraMsgView() {
        public void loadDataComplete(List<MessageBean> msgList, int index) {
            // Null results are skipped, so loaded holds only delivered messages.
            if (msgList != null) {
                loaded.addAll(msgList);
            }
        }
        public void downLoadComplete(int position) { downloads.add("done " + position); }
        public void downLoadPosUpdate(int pos, int position) {}
        public void loadAlarmImgComplete(MessageBean bean) {}
    };

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        door = CameraManager.getDeviceManager(app).addCamera(DOOR, "Front door", "admin", "Door#2024", 1);
        presenter = new CameraMsgPresenter();
        presenter.bindView(view, app);
        presenter.initCameraMsgPresenter(DOOR);
    }

    @After
    public void tearDown() {
        presenter.unBindView();
        door.destoryCamera();
    }

    private static long time(String date) throws Exception {
        // Parsed in the default time zone. The tests depend only on relative order and the
        // calendar day.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date).getTime();
    }

    @Test
    public void picturesComeNewestFirstWithTheDayOnTheFirstOfEachDay() throws Exception {
        String[] dates = {"2026-12-14 10:00", "2026-12-15 09:00", "2026-12-14 23:00", "2026-12-15 18:00"};
        for (String d : dates) {
            MessageBean bean = new MessageBean();
            bean.setMsgType(1);
            bean.setDid(DOOR);
            bean.setTime(time(d));
            bean.setMessage(d);
            MessageDao.getInstance(app).insert(bean);
        }
        presenter.loadPictureList();
        TestSupport.waitFor(() -> loaded.size() == 4);
        String[] order = {"2026-12-15 18:00", "2026-12-15 09:00", "2026-12-14 23:00", "2026-12-14 10:00"};
        // Only the newest message of each day carries the day string; the others have null.
        String[] days = {"2026-12-15", null, "2026-12-14", null};
        for (int i = 0; i < 4; i++) {
            assertEquals(order[i], loaded.get(i).getMessage());
            assertEquals(days[i], loaded.get(i).getDate());
        }
    }

    @Test
    public void tfVideoTypeFollowsTheFileName() throws Exception {
        String[] names = {"a_1.h264", "a_2.h264", "a_5.h264", "a_4.h264", "a_6.h264", "a_9.h264", "a_10.h264", "a_0.h264", "a_11.h264"};
        // File-name suffixes map to types: 1→4, 2→5, 5→6, 4→7, 6→8, 9→9, 10→10, and both 0 and 11
        // fall back to 3.
        int[] types = {4, 5, 6, 7, 8, 9, 10, 3, 3};
        long handle = door.getCamHandler();
        for (int i = 0; i < names.length; i++) {
            // The count passed is 10: the nine named files plus the empty one sent last. The
            // seconds come from i % 10.
            presenter.onRecordFileList(handle, names.length + 1, names[i], "2026-12-15 08:00:0" + (i % 10), 100);
        }
        // a file of size 0 counts, and is not listed
        presenter.onRecordFileList(handle, names.length + 1, "empty_1.h264", "2026-12-15 07:00:00", 0);
        assertEquals(names.length, loaded.size());
        for (MessageBean bean : loaded) {
            int i = Arrays.asList(names).indexOf(bean.getTfPath());
            assertEquals(bean.getTfPath(), types[i], bean.getVideoType());
        }
    }

    @Test
    public void downloadLeavingTheVideoFolderIsRefused() {
        MessageBean bean = new MessageBean();
        bean.setTfPath("../../outside");
        bean.setVideoSize(100);
        // The flag is set beforehand so the test can see the refusal clear it. A download position
        // of 0 shows no transfer began.
        Msg_TfVideoFragment.isDownLoading = true;
        presenter.downloadTfFile(bean, 0);
        assertFalse(Msg_TfVideoFragment.isDownLoading);
        assertEquals(0, door.getDownloadPos());
    }

    @Test
    public void stalledDownloadEndsAndIsKept() throws Exception {
        MessageBean bean = new MessageBean();
        bean.setTfPath("20261215_093000_1.h264");
        // Declared as 86432, twice the record size used in TfPlaybackTest.
        bean.setVideoSize(43216 * 2);
        Msg_TfVideoFragment.isDownLoading = true;
        presenter.downloadTfFile(bean, 3);
        TestSupport.waitFor(() -> !downloads.isEmpty());
        // Polls up to 50 × 200 ms = 10 s more while downloads is still empty.
        for (int i = 0; i < 50 && downloads.isEmpty(); i++) {
            Thread.sleep(200);
        }
        // Exactly one completion, carrying the position 3 passed in.
        assertEquals("[done 3]", downloads.toString());
        assertFalse(Msg_TfVideoFragment.isDownLoading);
        // A query of type 2 for the door camera returns the kept download record.
        List<MessageBean> local = MessageDao.getInstance(app).queryMessage(DOOR, 2);
        assertEquals(1, local.size());
        assertEquals("tf_download", local.get(0).getMessage());
    }
}
