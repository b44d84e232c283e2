/*
 * Exercises the message screens for one door camera: alarm pictures, local pictures and videos,
 * and recordings kept on the camera's card, reached from the main list's message button. Tests
 * seed the message store through store(), open MsgActivity on a tab, and look up views only in the
 * fragment that is not hidden, since several tabs reuse the same view IDs. RecyclerView rows exist
 * only after a layout pass, so every row lookup drains the main looper and lays the list out
 * first. Card lists and downloads arrive asynchronously, so lists and files are polled before
 * assertions.
 */
package com.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bluecam.R;
import com.bluenet.camManager.BCamera;
import com.bluenet.camManager.CameraManager;
import com.bluenet.camManager.MessageBean;
import com.bluenet.db.MessageDao;
import com.camera.TestSupport;
import com.camera.component.TFCalendarLayout;
import com.camera.fragment.MainActivity;
import com.camera.fragment.MvpBaseFragment;
import com.camera.fragment.Msg_TfVideoFragment;
import com.camera.utils.FileHelper;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /**
     * Camera ID used both for the camera added in setUp and as the did of every stored message.
     */
    private static final String DOOR = "BLUE-100001-AAAAA";
    private Application app;
    private BCamera door;
    private MessageDao dao;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        door = CameraManager.getDeviceManager(app).addCamera(DOOR, "Front door", "admin", "Door#2024", 1);
        dao = MessageDao.getInstance(app);
        // Both flags are static and the screens read and change them, so each test starts outside
        // delete mode and with no download running.
        MvpBaseFragment.isDelete = false;
        Msg_TfVideoFragment.isDownLoading = false;
    }

    @After
    public void tearDown() {
        door.destoryCamera();
    }

    /**
     * Writes a file under the folder for its type (empty for type 2 videos, one byte otherwise),
     * hands its path to the door's takePicture, then stores a message for it. The time sets the
     * list order, so rows run newest first.
     */
    private MessageBean store(int type, String name, long time) throws Exception {
        File file = new File((type == 2 ? FileHelper.VIDEO_PATH : FileHelper.IMAGE_PATH) + name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(type == 2 ? new byte[0] : new byte[]{1});
        out.close();
        door.takePicture(file.getPath());
        MessageBean bean = new MessageBean();
        bean.setMsgType(type);
        bean.setDid(DOOR);
        bean.setMessage(name);
        bean.setTime(time);
        bean.setLocalPath(file.getPath());
        dao.insert(bean);
        return bean;
    }

    /**
     * Opens messages the way a user would: tapping row 0's message button on the main list must
     * start an intent whose fragment_path is the door ID, and that intent builds MsgActivity. The
     * looper is drained after choosing the tab so the fragment change is applied.
     */
    private MsgActivity openMessages(int tab) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        row(main.findViewById(R.id.camera_list_view), 0).findViewById(R.id.msg_btn).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DOOR, intent.getStringExtra("fragment_path"));
        MsgActivity activity = Robolectric.buildActivity(MsgActivity.class, intent).setup().get();
        activity.setTabSelection(tab);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The view of the shown tab. */
    private static <T extends View> T shown(MsgActivity activity, int id) {
        // Returns the view from the first fragment that is not hidden and holds the ID, or null if
        // none does. The generic return becomes whatever type the caller assigns.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden() && f.getView() != null && f.getView().findViewById(id) != null) {
                return f.getView().findViewById(id);
            }
        }
        return null;
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position with no laid-out holder, so the
     * looper is drained and the list laid out before the lookup.
     */
    private static View row(RecyclerView list, int position) {
        ShadowLooper.idleMainLooper();
        TestSupport.layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static RecyclerView list(MsgActivity activity, int id) throws Exception {
        // Held in a final local so the wait's lambda can read it; the wait ends only once the
        // adapter has at least one item.
        final RecyclerView found = shown(activity, id);
        TestSupport.waitFor(() -> found.getAdapter().getItemCount() > 0);
        TestSupport.layout(found);
        return found;
    }

    @Test
    public void alarmTabListsSelectsAndDeletes() throws Exception {
        // Three alarm messages, type 3, at times 1000, 2000 and 3000, so a3.jpg is newest and
        // comes first.
        store(3, "a1.jpg", 1000L);
        store(3, "a2.jpg", 2000L);
        store(3, "a3.jpg", 3000L);
        MsgActivity activity = openMessages(0);
        RecyclerView alarms = list(activity, R.id.alarm_list_view);
        assertEquals(3, alarms.getAdapter().getItemCount());
        // newest first
        assertEquals("a3.jpg", ((TextView) row(alarms, 0).findViewById(R.id.name_tv)).getText());

        // A plain tap on the newest row opens the picture viewer at the first of three.
        row(alarms, 0).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewPictureActivity.class.getName(), preview.getComponent().getClassName());
        PreviewPictureActivity pictures = Robolectric.buildActivity(PreviewPictureActivity.class, preview).setup().get();
        assertEquals("1/3", ((TextView) pictures.findViewById(R.id.pisition_txt)).getText().toString());

        // A long press enters delete mode, the next tap selects row 0 (a3.jpg), and the confirm
        // dialog's positive button deletes it. Delete mode ends once the store holds two alarms.
        row(alarms, 0).performLongClick();
        assertTrue(MvpBaseFragment.isDelete);
        row(alarms, 0).performClick();
        shown(activity, R.id.delete_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> dao.queryMessage(DOOR, 3).size() == 2);
        assertFalse(MvpBaseFragment.isDelete);
        // the pager follows the shortened list: the second row opens its own picture, of two
        row(alarms, 1).performClick();
        preview = shadowOf(activity).getNextStartedActivity();
        // path_arr is a JSON array of objects with a path key; entry 1 ending in a1.jpg shows the
        // list is now a2.jpg, a1.jpg.
        assertTrue(new JSONArray(preview.getStringExtra("path_arr")).getJSONObject(1).getString("path").endsWith("a1.jpg"));
        pictures = Robolectric.buildActivity(PreviewPictureActivity.class, preview).setup().get();
        assertEquals("2/2", ((TextView) pictures.findViewById(R.id.pisition_txt)).getText().toString());

        // back in delete mode leaves it and keeps the screen
        row(alarms, 0).performLongClick();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(MvpBaseFragment.isDelete);
        assertFalse(activity.isFinishing());
        // outside delete mode a volume key keeps the screen too
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void recreatedMessagesShowOneTab() throws Exception {
        // Selecting tab 3 and then recreating the activity must leave exactly one visible
        // fragment, not the restored one plus a default tab.
        ActivityController<MsgActivity> controller = Robolectric.buildActivity(MsgActivity.class,
                new Intent(app, MsgActivity.class).putExtra("fragment_path", DOOR)).setup();
        controller.get().setTabSelection(3);
        ShadowLooper.idleMainLooper();
        controller.recreate();
        ShadowLooper.idleMainLooper();
        // Counts fragments that are not hidden.
        int shown = 0;
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            shown += f.isHidden() ? 0 : 1;
        }
        assertEquals(1, shown);
    }

    @Test
    public void alarmTabTfLogByDateFetchesPicturesAndPlaysRecording() throws Exception {
        MsgActivity activity = openMessages(0);
        // The alarm tab's right button switches it to the card log, and picking a day on the
        // calendar loads that day's entries.
        shown(activity, R.id.alarm_right_btn).performClick();
        ((TFCalendarLayout) shown(activity, R.id.tf_calendar_ly)).selectDate(2026, 12, 15);
        RecyclerView log = list(activity, R.id.tf_list_view);
        // The day has two entries. Only the first row of an hour shows the date text, and row 1,
        // in the same hour, hides it.
        assertEquals(2, log.getAdapter().getItemCount());
        // the hour's first entry carries the hour, newest first
        assertEquals("2026-12-15 08:00", ((TextView) row(log, 0).findViewById(R.id.date_tv)).getText());
        assertEquals(View.GONE, row(log, 1).findViewById(R.id.date_tv).getVisibility());
        // the alarm pictures come from the card one by one
        File picture = new File(FileHelper.IMAGE_PATH + "20261215_080005_10.jpg");
        // Both card pictures named by the entries are copied into IMAGE_PATH; the wait covers the
        // two files.
        TestSupport.waitFor(() -> picture.exists() && new File(FileHelper.IMAGE_PATH + "20261215_081500_1.jpg").exists());
        assertTrue(picture.exists());

        // A thumbnail tap opens the alarm picture viewer, not the plain picture viewer.
        row(log, 1).findViewById(R.id.thumb_iv).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewAlarmPictureActivity.class.getName(), intent.getComponent().getClassName());
        // the entry of 08:00:05 has a recording, the one of 08:15 none
        assertEquals(View.GONE, row(log, 0).findViewById(R.id.play_btn).getVisibility());
        row(log, 1).findViewById(R.id.play_btn).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayRecordDialogActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("20261215_080005_10.h264", intent.getStringExtra("fileName"));
        assertEquals(43216, intent.getIntExtra("recordSize", 0));
    }

    @Test
    public void alarmPictureMissingOnPhoneIsFetchedFromCard() throws Exception {
        // The path names a file that is not on the phone, while filename names the card's picture.
        // The viewer must download that card file into IMAGE_PATH under that filename, non-empty.
        Intent intent = new Intent(app, PreviewAlarmPictureActivity.class).putExtra("camID", DOOR)
                .putExtra("path", FileHelper.IMAGE_PATH + "20261214_x.jpg").putExtra("filename", "20261215_081500_1.jpg");
        Robolectric.buildActivity(PreviewAlarmPictureActivity.class, intent).setup();
        File fetched = new File(FileHelper.IMAGE_PATH + "20261215_081500_1.jpg");
        TestSupport.waitFor(fetched::exists);
        assertTrue(fetched.length() > 0);
    }

    @Test
    public void pictureAndLocalTabsOpenTheirViewers() throws Exception {
        // Tab 1 lists the type 1 picture, and tapping it opens the picture viewer.
        store(1, "p1.jpg", 1000L);
        MsgActivity activity = openMessages(1);
        list(activity, R.id.local_list_view).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(PreviewPictureActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A real 320x180 clip of about 500 ms is recorded from the door's stream and stored as a
        // type 2 message, so the local video tab has a playable file.
        door.playStream(1);
        String path = FileHelper.VIDEO_PATH + "v1.mp4";
        door.startRecordVideo(path, 320, 180);
        Thread.sleep(500);
        door.stopRecordVideo();
        MessageBean video = new MessageBean();
        video.setMsgType(2);
        video.setDid(DOOR);
        video.setLocalPath(path);
        dao.insert(video);
        // Tab 2 reuses the local_list_view ID; shown() returns the visible tab's list.
        activity.setTabSelection(2);
        ShadowLooper.idleMainLooper();
        list(activity, R.id.local_list_view).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(path, intent.getStringExtra("local_path"));
        PlayLocalVideoActivity player = Robolectric.buildActivity(PlayLocalVideoActivity.class, intent).setup().get();
        TextView status = player.findViewById(R.id.camera_status_txt);
        // The player's status text stays empty until playback ends, when it shows the finished
        // message.
        TestSupport.waitFor(() -> status.getText().length() > 0);
        assertEquals(app.getString(R.string.play_local_finish), status.getText().toString());
    }

    @Test
    public void tfTabListsDayPlaysAndDownloads() throws Exception {
        // Tab 3 with a day picked lists three card recordings, and row 0's play passes that
        // recording's file name.
        MsgActivity activity = openMessages(3);
        ((TFCalendarLayout) shown(activity, R.id.tf_calendar_ly)).selectDate(2026, 12, 15);
        RecyclerView videos = list(activity, R.id.tf_video_list);
        assertEquals(3, videos.getAdapter().getItemCount());
        row(videos, 0).findViewById(R.id.play_btn).performClick();
        assertEquals("20261215_140000_0.h264", shadowOf(activity).getNextStartedActivity().getStringExtra("fileName"));

        // The download flag is set as soon as the button is pressed and cleared when the download
        // ends. The finished download adds one type 2 message whose file is 43216 bytes.
        row(videos, 1).findViewById(R.id.download_btn).performClick();
        assertTrue(Msg_TfVideoFragment.isDownLoading);
        TestSupport.waitFor(() -> !Msg_TfVideoFragment.isDownLoading);
        List<MessageBean> local = dao.queryMessage(DOOR, 2);
        assertEquals(1, local.size());
        assertEquals(43216, new File(local.get(0).getLocalPath()).length());

        // a second download, cancelled: no file and no message
        row(videos, 2).findViewById(R.id.download_btn).performClick();
        // Pressing the same button again cancels the download at once. After 300 ms the file named
        // after the card recording plus .mp4 does not exist, and no second message was stored.
        row(videos, 2).findViewById(R.id.download_btn).performClick();
        assertFalse(Msg_TfVideoFragment.isDownLoading);
        Thread.sleep(300);
        assertFalse(new File(FileHelper.VIDEO_PATH + "20261215_080005_10.h264.mp4").exists());
        assertEquals(1, dao.queryMessage(DOOR, 2).size());
    }
}
