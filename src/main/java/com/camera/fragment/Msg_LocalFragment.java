/*
 * Lists the video files kept on the phone for one camera and lets the user play one or delete
 * several. onCreateView builds the list and asks the presenter for the local videos. An index-2
 * reply to loadDataComplete then replaces the list on the UI thread. A long press turns on delete
 * mode through the shared MvpBaseFragment.isDelete flag and the header's function bar. There the
 * select toggle marks entries, delete asks for confirmation, and onDialogOK deletes the marked
 * entries in the background before dropping them from the list.
 */
package com.camera.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bluecam.R;
import com.bluenet.camManager.BCamera;
import com.bluenet.camManager.CameraManager;
import com.bluenet.camManager.MessageBean;
import com.bluenet.util.LogUtil;
import com.camera.activity.PlayLocalVideoActivity;
import com.camera.adapter.MsgLocalListAdapter;
import com.camera.component.MsgHeaderBar;
import com.camera.presenter.CameraMsgPresenter;
import com.camera.view.ICameraMsgView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 本地手机文件管理
 */
public class Msg_LocalFragment extends MvpBaseFragment<ICameraMsgView, CameraMsgPresenter>
        implements MsgLocalListAdapter.OnLocalClickListener, MsgHeaderBar.OnHeaderBarClickListener, ICameraMsgView {
    private MsgHeaderBar msg_header_bar;
    private View no_data_view;
    private RecyclerView local_list_view;
    private MsgLocalListAdapter msgListAdapter;
    /**
     * Backs the adapter. It is replaced in place by an index-2 reply and trimmed after a confirmed
     * delete.
     */
    private List<MessageBean> msgList = new ArrayList<>();
    private String camID;
    private BCamera camera;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        camID = getArguments().getString("fragment_param");
        LogUtil.printLog("Msg_LocalFragment--> camID::" + camID);
        // back() only finishes the host activity; the camera lookup and presenter setup below
        // still run.
        if (TextUtils.isEmpty(camID)) back();
        camera = CameraManager.getDeviceManager(context).getCamera(camID);
        mPresenter.initCameraMsgPresenter(camID);
    }

    @Override
    protected CameraMsgPresenter createPresenter() {
        return new CameraMsgPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.msg_local_screen, container, false);
        initView(view);
        // The load is asked for only after initView has made the adapter, so the reply has a list
        // and views to fill.
        mPresenter.loadLocalVideoList();
        return view;
    }

    private void initView(View view) {
        msg_header_bar = (MsgHeaderBar) view.findViewById(R.id.header_bar);
        msg_header_bar.setTitleText(getTextString(R.string.msg_local_video_title));
        msg_header_bar.setClickListener(Msg_LocalFragment.this);

        no_data_view = view.findViewById(R.id.no_data_view);
        local_list_view = (RecyclerView) view.findViewById(R.id.local_list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        local_list_view.setLayoutManager(layoutManager);
        msgListAdapter = new MsgLocalListAdapter(context, msgList, Msg_LocalFragment.this);
        local_list_view.setAdapter(msgListAdapter);

    }

    @Override
    public void back() {
        ((Activity) context).finish();
    }

    @Override
    public void onCheckedChanged(boolean isChecked) {
        // Marks or unmarks every video. It is called with false after a delete and on the back
        // key, to clear every mark.
        for (MessageBean msgBean : msgList) {
            msgBean.setSelected(isChecked);
        }
        msgListAdapter.notifyDataSetChanged();
    }

    @Override
    public void delete() {
        // Asks for confirmation; the deletion itself runs in onDialogOK.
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
                // Back on the UI thread, iterator removal takes the deleted entries out of the list.
                for (Iterator<MessageBean> iterator = msgList.iterator(); iterator.hasNext(); ) {
                    if (iterator.next().isSelected()) {
                        iterator.remove();
                    }
                }
                // Leaves delete mode: the shared static flag is reset, the adapter is told, and
                // the function bar is hidden.
                MvpBaseFragment.isDelete = false;
                msgListAdapter.setDelete(MvpBaseFragment.isDelete);
                msg_header_bar.hideFunView();
                if (msgList.size() > 0) {
                    no_data_view.setVisibility(View.GONE);
                    local_list_view.setVisibility(View.VISIBLE);
                } else {
                    no_data_view.setVisibility(View.VISIBLE);
                    local_list_view.setVisibility(View.GONE);
                }
                // Clears the marks on the entries that survived, which also refreshes the adapter.
                onCheckedChanged(false);
            }
        }.execute();
    }

    @Override
    public void loadDataComplete(final List<MessageBean> ListData, int index) {
        // Only index 2, the local video list, is handled; replies with other indices are ignored.
        if (index == 2) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.printLog("Msg_PictureFragment +++++++ msgList size == " + ListData.size());
                    // Cleared and refilled in place, so the adapter keeps working with the same
                    // list.
                    msgList.clear();
                    msgList.addAll(ListData);
                    msgListAdapter.notifyDataSetChanged();
                    if (msgList.size() > 0) {
                        no_data_view.setVisibility(View.GONE);
                        local_list_view.setVisibility(View.VISIBLE);
                    } else {
                        no_data_view.setVisibility(View.VISIBLE);
                        local_list_view.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Download and alarm-image callbacks need no handling on this screen.
     */
    @Override
    public void downLoadComplete(int position) {

    }

    @Override
    public void downLoadPosUpdate(int pos, int position) {

    }

    @Override
    public void loadAlarmImgComplete(MessageBean bean) {

    }

    @Override
    public void onItemClick(MessageBean msgBean, int position) {
        // Plays the tapped file by its path on the phone.
        Intent intent = new Intent(context, PlayLocalVideoActivity.class);
        intent.putExtra("local_path", msgBean.getLocalPath());
        context.startActivity(intent);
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
    public void onLongClick(MessageBean msgBean, int position) {
        // The static flag shared through MvpBaseFragment turns on delete mode, and the header
        // shows its select and delete controls.
        MvpBaseFragment.isDelete = true;
        msg_header_bar.showFunView();
    }


}
