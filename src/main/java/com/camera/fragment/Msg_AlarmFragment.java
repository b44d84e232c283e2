/*
 * Shows a camera's alarm messages in two panes and lets the user open or delete them. The left
 * pane holds a picture list that arrives whole in an index-3 reply to loadDataComplete. With it
 * comes pathArr, a JSON array of ids and paths in the same order, which the picture pager uses.
 * The right pane holds an alarm log read one hour at a time: each index-11 reply adds its entries
 * and asks for the hour before, until hour drops below zero. A date pick, or a reload after an
 * index-100 reply, starts a new walk, and staleReplies drops the reply still owed to the walk it
 * replaced.
 */
package com.camera.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bluecam.R;
import com.bluenet.camManager.BCamera;
import com.bluenet.camManager.CameraManager;
import com.bluenet.camManager.MessageBean;
import com.bluenet.util.FileUtil;
import com.bluenet.util.LogUtil;
import com.camera.activity.PictureViewforQJActivity;
import com.camera.activity.PlayRecordDialogActivity;
import com.camera.activity.PreviewAlarmPictureActivity;
import com.camera.activity.PreviewPictureActivity;
import com.camera.adapter.MsgAlarmListAdapter;
import com.camera.adapter.MsgAlarmLogListAdapter;
import com.camera.component.MsgHeaderBar;
import com.camera.component.TFCalendarLayout;
import com.camera.presenter.CameraMsgPresenter;
import com.camera.view.ICameraMsgView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 告警界面
 */
public class Msg_AlarmFragment extends MvpBaseFragment<ICameraMsgView, CameraMsgPresenter>
        implements MsgAlarmLogListAdapter.OnAlarmLogClickListener, MsgHeaderBar.OnHeaderBarClickListener, MsgHeaderBar.OnAlarmBarClickListener,
        ICameraMsgView, TFCalendarLayout.OnSelectedDateListener, MsgAlarmListAdapter.OnAlarmClickListener {



    /**
     * Looked up by camID in onCreate; its device type decides which picture viewer onItemClick
     * opens.
     */
    private BCamera camera;
    private MsgHeaderBar msg_header_bar;
    /**
     * no_data_view takes the left list's place when it is empty, and no_data_view1 takes the right
     * list's place.
     */
    private View no_data_view, no_data_view1;
    private View loading_view;
    private TextView loading_tv;
    private TFCalendarLayout tf_calendar_ly;
    private View left_view,right_view;
    private RecyclerView alarm_list_view;//图片列表
    private RecyclerView tf_list_view;//tf卡告警列表
    private LinearLayoutManager layoutManager;
    private MsgAlarmListAdapter msgListAdapter;
    private MsgAlarmLogListAdapter msgAlarmLogListAdapter;
    /**
     * Backs the left adapter. It is replaced in place on the UI thread by an index-3 reply and
     * trimmed after a confirmed delete.
     */
    private List<MessageBean> msgList = new ArrayList<>();
    /**
     * Entries pile up across the hour replies of one walk and are cleared only when a new walk
     * starts.
     */
    private List<MessageBean> msgAlarmList = new ArrayList<>();//tf卡告警列表
    private String camID;
    private int leftRight = 0;//0:左边List，1：右边List

    /**
     * Raised by an index-100 reply and read by reLoadHandler, which clears it after restarting the
     * walk.
     */
    private boolean isReload = false;

    /**
     * Gets a message 20 seconds after the right pane starts waiting or a date is picked. When it
     * fires, it hides the loading view whether or not the walk has finished, then shows the list
     * or the empty view by the entries received so far. Replies that come later still add to the
     * list.
     */
    private Handler timeOutHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msgAlarmList.size()>0){
                no_data_view1.setVisibility(View.GONE);
                tf_list_view.setVisibility(View.VISIBLE);
            }else {
                no_data_view1.setVisibility(View.VISIBLE);
                tf_list_view.setVisibility(View.GONE);
            }
            loading_view.setVisibility(View.GONE);

        }
    };
    /**
     * Checks the reload flag only once, 40 seconds after initLeftRigthView posts to it. The walk
     * restarts only if an index-100 reply came before then.
     */
    private Handler reLoadHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isReload){
                // The reply that a walk still waits for belongs to the walk being replaced.
                if (hour >= 0) staleReplies++;
                // The new walk starts at today's current hour and runs down to hour 0.
                Calendar calendar = Calendar.getInstance();
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH) + 1;
                day = calendar.get(Calendar.DAY_OF_MONTH);
                hour = calendar.get(Calendar.HOUR_OF_DAY);
                mPresenter.loadTfAlarmLog(year, month, day, hour);
                isReload = false;
                msgAlarmList.clear();
                msgAlarmLogListAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * One {"id","path"} object for each picture, in msgList order, so a msgList position also
     * indexes this array. It stays null until the first index-3 reply.
     */
    private JSONArray pathArr;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        camID = getArguments().getString("fragment_param");
        LogUtil.printLog("Msg_AlarmFragment--> camID::" + camID);
        // back() only finishes the host activity; the lookup and presenter setup below still run.
        if (TextUtils.isEmpty(camID)) back();
        camera = CameraManager.getDeviceManager(context.getApplicationContext()).getCamera(camID);
        mPresenter.initCameraMsgPresenter(camID);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the picture list is fetched again each time
        // the fragment comes back to the foreground.
        mPresenter.loadAlarmList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timeout and the reload check touch this view, so they end with it.
        timeOutHandler.removeCallbacksAndMessages(null);
        reLoadHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected CameraMsgPresenter createPresenter() {
        return new CameraMsgPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.msg_alarm_screen, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        msg_header_bar = (MsgHeaderBar) view.findViewById(R.id.header_bar);
        msg_header_bar.showAlarmView();
        msg_header_bar.setTitleText(getTextString(R.string.msg_alarm_title));
        // The fragment takes both the header's callbacks (back, select-all, delete) and the alarm
        // bar's pane switches (onLeft, onRigth).
        msg_header_bar.setClickListener(Msg_AlarmFragment.this);
        msg_header_bar.setAlarmBarClickListener(this);

        no_data_view = view.findViewById(R.id.no_data_view);
        no_data_view1 = view.findViewById(R.id.no_data_view1);

        alarm_list_view = (RecyclerView) view.findViewById(R.id.alarm_list_view);
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        alarm_list_view.setLayoutManager(layoutManager);

        msgListAdapter = new MsgAlarmListAdapter(context, msgList, Msg_AlarmFragment.this);
        alarm_list_view.setAdapter(msgListAdapter);

        initLeftRigthView(view);
        // The picture pane starts selected, matching the visibility set in initLeftRigthView.
        leftRight = 0;
    }

    private void initLeftRigthView(View view) {
        tf_list_view = (RecyclerView) view.findViewById(R.id.tf_list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        tf_list_view.setLayoutManager(layoutManager);
        msgAlarmLogListAdapter = new MsgAlarmLogListAdapter(context, msgAlarmList, Msg_AlarmFragment.this);
        tf_list_view.setAdapter(msgAlarmLogListAdapter);

        right_view = view.findViewById(R.id.right_view);
        left_view = view.findViewById(R.id.left_view);
        right_view.setVisibility(View.GONE);
        left_view.setVisibility(View.VISIBLE);
        tf_calendar_ly = (TFCalendarLayout) view.findViewById(R.id.tf_calendar_ly);
        tf_calendar_ly.setOnSelectedDateListener(Msg_AlarmFragment.this);
        loading_view = view.findViewById(R.id.loading_view);
        loading_view.setVisibility(View.GONE);
        loading_tv = (TextView) view.findViewById(R.id.loading_tv);

        // The date and hour stored here are what onSelectedDate compares against to spot a second
        // pick of the same day.
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        LogUtil.printLog("hour == " + hour);
        // Starts the first walk. For example, if the screen opens during hour 14, it asks for
        // hours 14, 13, … 0, which is 15 requests. Each request is sent only after the reply to
        // the one before it arrives.
        mPresenter.loadTfAlarmLog(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), hour);
        reLoadHandler.sendEmptyMessageDelayed(0,40000);
    }

    private void setLoadText(int year, int month, int day) {
        // Month and day are not zero-padded: month 3, day 5 give "-3-5". The string is handed to
        // the resource's format placeholder.
        String loadData = year + "-" + month + "-" + day;
        String msg = getTextString(R.string.msg_alarm_loading_lable);
        String toastMsg = String.format(msg, loadData);
        loading_tv.setText(toastMsg);
    }

    @Override
    public void back() {
        ((Activity) context).finish();
    }

    /**
     * Marks or unmarks every picture. It is called with false after a delete and on the back key,
     * to clear every mark.
     */
    @Override
    public void onCheckedChanged(boolean isChecked) {
        for (MessageBean msgBean : msgList) {
            msgBean.setSelected(isChecked);
        }

        msgListAdapter.notifyDataSetChanged();
    }

    @Override
    public void delete() {
        showDialog(getTextString(R.string.common_delete_confom), null, 0);
    }

    @Override
    protected void onDialogOK(BCamera camera, int optTag) {
        new AsyncTask<Void, Void, Void>() {
            // Copied on the UI thread, so the background loop never reads the list the adapter shows.
            private final List<MessageBean> list = new ArrayList<>(msgList);

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog1(getTextString(R.string.common_deleting_toast));
            }

            @Override
            protected Void doInBackground(Void... voids) {

                // Runs on the background thread: each selected entry is deleted through the
                // presenter.
                for (MessageBean msgBena : list) {
                    if (msgBena.isSelected()) {
                        mPresenter.deleteMsg(msgBena);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                hideProgressDialog();
                // Back on the UI thread, the deleted entries leave msgList through the iterator,
                // and the pager's pathArr with them.
                int position = 0;
                for (Iterator<MessageBean> iterator = msgList.iterator(); iterator.hasNext(); position++) {
                    MessageBean msgBena = iterator.next();
                    if (msgBena.isSelected()) {
                        iterator.remove();
                        // The post-decrement removes at the current index and then steps back, so
                        // the loop's position++ lands on the next survivor's index. For example,
                        // with A, B, C and only B selected, B is removed at 1, position goes to 0
                        // then back to 1, and C now sits at 1.
                        pathArr.remove(position--);
                    }
                }
                // Leaves delete mode: the shared static flag is reset, the adapter is told, and
                // the function bar is hidden.
                MvpBaseFragment.isDelete = false;
                msgListAdapter.setDelete(MvpBaseFragment.isDelete);
                msg_header_bar.hideFunView();
                if (msgList.size() > 0) {
                    no_data_view.setVisibility(View.GONE);
                    alarm_list_view.setVisibility(View.VISIBLE);
                } else {
                    no_data_view.setVisibility(View.VISIBLE);
                    alarm_list_view.setVisibility(View.GONE);
                }
                // Clears the marks left on the surviving entries, which also refreshes the
                // adapter.
                onCheckedChanged(false);
            }
        }.execute();
    }

    @Override
    public void loadDataComplete(final List<MessageBean> ListData, int index) {
        if (index == 3) {
            // Rebuilt on the calling thread from the same ListData that the UI-thread block below
            // copies, so both keep the same order.
            pathArr = null;
            pathArr = new JSONArray();

            for (MessageBean msgBena : ListData) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("id", msgBena.getId());
                    obj.put("path", msgBena.getLocalPath());
                    pathArr.put(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The list is replaced in place, so the adapter's reference to msgList stays
                    // valid.
                    msgList.clear();
                    msgList.addAll(ListData);
                    msgListAdapter.notifyDataSetChanged();
                    if (msgList.size() > 0) {
                        no_data_view.setVisibility(View.GONE);
                        alarm_list_view.setVisibility(View.VISIBLE);
                    } else {
                        no_data_view.setVisibility(View.VISIBLE);
                        alarm_list_view.setVisibility(View.GONE);
                    }
                }
            });
        } else if (index == 11) {
            // The reply of a walk that a date pick or a reload replaced is dropped and ends that walk.
            if (staleReplies > 0) {
                staleReplies--;
                return;
            }
            // A null reply adds nothing but still counts as that hour's answer, so the walk goes
            // on to the hour before.
            if (ListData == null) {
                LogUtil.printLog("null+++++++++++++++++++++++++");
            } else {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        msgAlarmList.addAll(ListData);
                        msgAlarmLogListAdapter.notifyDataSetChanged();
                        if (msgAlarmList.size() > 0) {
                            no_data_view1.setVisibility(View.GONE);
                            tf_list_view.setVisibility(View.VISIBLE);
                        } else {
                            no_data_view1.setVisibility(View.VISIBLE);
                            tf_list_view.setVisibility(View.GONE);
                        }
                    }
                });
            }
            // Steps to the hour before. For example, the reply for hour 0 leaves hour at -1, which
            // ends the walk and marks that no reply is pending. A later pick or reload then counts
            // no stale reply.
            hour--;

            if (hour<0){
                LogUtil.printLog("+++++++++++++++hour == " + hour);
            }else {
                LogUtil.printLog("+++++++++++++++hour == " + hour);
                mPresenter.loadTfAlarmLog(year, month, day, hour);
            }
        }else if (index == 100){
            // Only raises the flag; reLoadHandler decides whether to act on it.
            isReload = true;
            LogUtil.printLog("+++++++++++++++isReload == " + isReload);
        }
    }

    /**
     * Download progress needs no handling on this screen.
     */
    @Override
    public void downLoadComplete(int position) {

    }

    @Override
    public void downLoadPosUpdate(int pos, int position) {

    }

    @Override
    public void loadAlarmImgComplete(MessageBean bean) {
        // A null bean is ignored. Otherwise the local path goes to the first log entry whose
        // getMessage() compares == to the bean's, and the list is refreshed on the UI thread even
        // if no entry matched.
        if (bean != null) {
            for (MessageBean msgBean : msgAlarmList) {
                if (msgBean.getMessage() == bean.getMessage()) {
                    msgBean.setLocalPath(bean.getLocalPath());
                    break;
                }
            }
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    msgAlarmLogListAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onItemClick(MessageBean msgBean, int position) {

        // Device type 3 opens a single-image viewer with just this path. Other types get the whole
        // pathArr and the tapped position in it.
        if (camera.getCameraBean().getDeviceType() == 3) {
            Intent intent = new Intent(context, PictureViewforQJActivity.class);
            intent.putExtra("path", msgBean.getLocalPath());
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, PreviewPictureActivity.class);
            intent.putExtra("path_arr", pathArr.toString());
            intent.putExtra("position", position);
            context.startActivity(intent);
        }

    }

    @Override
    public void onLongClick(MessageBean msgBean, int position) {
        // The static flag shared through MvpBaseFragment turns on delete mode for the adapters.
        MvpBaseFragment.isDelete = true;
        msg_header_bar.showFunView();
    }

    //点击返回键
    public void onKeyDown(int keyCode, KeyEvent event) {
        // The back key hides the delete controls and clears every mark; other keys are ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            msgListAdapter.setDelete(false);
            msg_header_bar.hideFunView();
            onCheckedChanged(false);
        }
    }

    @Override
    public void onLeft() {
        leftRight = 0;
        right_view.setVisibility(View.GONE);
        left_view.setVisibility(View.VISIBLE);
        // Shows the picture list or its empty view by msgList's size, with no new request.
        if (msgList.size() > 0) {
            no_data_view.setVisibility(View.GONE);
            alarm_list_view.setVisibility(View.VISIBLE);
        } else {
            no_data_view.setVisibility(View.VISIBLE);
            alarm_list_view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRigth() {
        leftRight = 1;
        right_view.setVisibility(View.VISIBLE);
        left_view.setVisibility(View.GONE);
        // If log entries already arrived, they are shown at once. Otherwise the loading text for
        // the stored date appears, and a 20-second timeout is posted.
        if (msgAlarmList.size() > 0) {
            no_data_view1.setVisibility(View.GONE);
            tf_list_view.setVisibility(View.VISIBLE);
            loading_view.setVisibility(View.GONE);
        } else {
            loading_view.setVisibility(View.VISIBLE);
            setLoadText(year, month, day);
            timeOutHandler.sendEmptyMessageDelayed(0, 20 * 1000);
        }
    }
    private int hour;
    private int year, month, day;
    // Hour replies still owed to replaced walks; a walk waits for a reply while hour >= 0.
    private int staleReplies = 0;
    @Override
    public void onSelectedDate(int year, int month, int day) {
        // Picking the date already loaded starts from the current hour. Any other date starts at
        // 23, so all 24 hours are fetched (23 down to 0).
        // The reply that a walk still waits for belongs to the walk being replaced.
        if (hour >= 0) staleReplies++;
        if (year == this.year && month == this.month && day == this.day) {
            Calendar calendar = Calendar.getInstance();
            hour = calendar.get(Calendar.HOUR_OF_DAY);
        }else {
            // A past day is walked in full: from 23 down to 0, which is 24 requests.
            hour = 23;
        }
        this.year = year;
        this.month = month;
        this.day = day;
        LogUtil.printLog("year == " + year + " ,and month == " + month + " ,and day==" + day);
        setLoadText(year, month, day);
        loading_view.setVisibility(View.VISIBLE);
        no_data_view1.setVisibility(View.GONE);
        tf_list_view.setVisibility(View.GONE);
        mPresenter.loadTfAlarmLog(year, month, day,hour);
        // Drops any pending timeout so the 20 seconds start again from this pick.
        timeOutHandler.removeMessages(0);
        // Entries from the earlier walk are cleared only after the new request has been sent.
        msgAlarmList.clear();
        msgAlarmLogListAdapter.notifyDataSetChanged();
        timeOutHandler.sendEmptyMessageDelayed(0, 20 * 1000);
    }

    @Override
    public void onAlarmItemClick(MessageBean msgBean, int position, int seeType) {
        // seeType 0 opens the alarm picture only when its local file exists; otherwise the tap
        // does nothing. Any other seeType plays the card recording named by tfPath and passes its
        // video size.
        if (seeType == 0) {
            if (FileUtil.isFileExists(msgBean.getLocalPath())) {
                Intent intent = new Intent(context, PreviewAlarmPictureActivity.class);
                intent.putExtra("path", msgBean.getLocalPath());
                intent.putExtra("camID", camID);
                intent.putExtra("filename", msgBean.getMessage());
                context.startActivity(intent);
            }
        } else {
            Intent intent = new Intent(context, PlayRecordDialogActivity.class);
            intent.putExtra("camID", camID);
            intent.putExtra("fileName", msgBean.getTfPath());
            intent.putExtra("recordSize", msgBean.getVideoSize());
            context.startActivity(intent);
        }
    }
}
