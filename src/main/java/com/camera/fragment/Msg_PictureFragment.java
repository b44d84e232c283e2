/*
 * Lists the snapshots saved on the phone for one camera and lets the user open or delete them.
 * onCreate takes the camera id from the "fragment_param" argument and hands it to the presenter.
 * onCreateView then asks for the picture list, which comes back through loadDataComplete and is
 * copied into msgList on the UI thread. msgList is the adapter's own list, so it is changed in
 * place and each change is followed by a redraw. A long press enters delete mode, and confirming
 * the dialog deletes the selected items and leaves that mode.
 */
package com.camera.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bluecam.R;
import com.bluenet.camManager.BCamera;
import com.bluenet.camManager.CameraManager;
import com.bluenet.camManager.MessageBean;
import com.camera.activity.PictureViewforQJActivity;
import com.camera.activity.PreviewPictureActivity;
import com.camera.adapter.MsgLocalListAdapter;
import com.camera.component.MsgHeaderBar;
import com.camera.presenter.CameraMsgPresenter;
import com.camera.view.ICameraMsgView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 手机上的抓拍照片
 */
public class Msg_PictureFragment extends MvpBaseFragment<ICameraMsgView, CameraMsgPresenter>
        implements MsgLocalListAdapter.OnLocalClickListener, MsgHeaderBar.OnHeaderBarClickListener, ICameraMsgView {
    private MsgHeaderBar msg_header_bar;
    private View no_data_view;
    private RecyclerView picture_list_view;
    private MsgLocalListAdapter msgListAdapter;
    /**
     * Shared with the adapter, so it is cleared and refilled in place rather than replaced.
     */
    private List<MessageBean> msgList = new ArrayList<>();
    private BCamera camera;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must know the camera id before onCreateView calls loadPictureList.
        String camID = getArguments().getString("fragment_param");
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
        msg_header_bar = (MsgHeaderBar) view.findViewById(R.id.header_bar);
        msg_header_bar.setTitleText(getTextString(R.string.msg_picture_title));
        msg_header_bar.setClickListener(this);
        no_data_view = view.findViewById(R.id.no_data_view);
        picture_list_view = (RecyclerView) view.findViewById(R.id.local_list_view);
        picture_list_view.setLayoutManager(new LinearLayoutManager(context));
        msgListAdapter = new MsgLocalListAdapter(context, msgList, this);
        picture_list_view.setAdapter(msgListAdapter);
        mPresenter.loadPictureList();
        return view;
    }

    private void showList() {
        msgListAdapter.notifyDataSetChanged();
        // Exactly one of the two views shows: the empty view when there are 0 items, the list
        // otherwise.
        no_data_view.setVisibility(msgList.size() > 0 ? View.GONE : View.VISIBLE);
        picture_list_view.setVisibility(msgList.size() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void back() {
        ((Activity) context).finish();
    }

    @Override
    public void onCheckedChanged(boolean isChecked) {
        // Selects or clears every item; also called with false to clear the selection after a
        // delete or back.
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
        // Walks with an explicit iterator so selected items can be removed mid-loop; removing from
        // msgList inside a for-each loop would throw ConcurrentModificationException.
        for (Iterator<MessageBean> iterator = msgList.iterator(); iterator.hasNext(); ) {
            MessageBean msgBean = iterator.next();
            if (msgBean.isSelected()) {
                mPresenter.deleteMsg(msgBean);
                iterator.remove();
            }
        }
        // Leaves delete mode in the static flag, the adapter and the header, then clears whatever
        // is still selected.
        MvpBaseFragment.isDelete = false;
        msgListAdapter.setDelete(false);
        msg_header_bar.hideFunView();
        onCheckedChanged(false);
        showList();
    }

    @Override
    public void loadDataComplete(final List<MessageBean> listData, int index) {
        // Only index 1 is handled; the copy is posted to the UI thread because it feeds the
        // adapter and changes view visibility.
        if (index == 1) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    msgList.clear();
                    msgList.addAll(listData);
                    showList();
                }
            });
        }
    }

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
        Intent intent;
        // Device type 3 opens just the tapped picture; any other type, or no camera, opens the
        // whole list in the preview.
        if (camera != null && camera.getCameraBean().getDeviceType() == 3) {
            intent = new Intent(context, PictureViewforQJActivity.class);
            intent.putExtra("path", msgBean.getLocalPath());
        } else {
            // One {"id","path"} object per item in list order, so position selects the tapped
            // picture: with three pictures, tapping the second sends position 1.
            JSONArray pathArr = new JSONArray();
            try {
                for (MessageBean bean : msgList) {
                    pathArr.put(new JSONObject().put("id", bean.getId()).put("path", bean.getLocalPath()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            intent = new Intent(context, PreviewPictureActivity.class);
            intent.putExtra("path_arr", pathArr.toString());
            intent.putExtra("position", position);
        }
        context.startActivity(intent);
    }

    @Override
    public void onLongClick(MessageBean msgBean, int position) {
        // Only turns on delete mode; the pressed item is not selected here.
        MvpBaseFragment.isDelete = true;
        msg_header_bar.showFunView();
    }

    @Override
    public void onKeyDown(int keyCode, KeyEvent event) {
        // Leaves delete mode instead of finishing the activity as the base class does.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            msgListAdapter.setDelete(false);
            msg_header_bar.hideFunView();
            onCheckedChanged(false);
        }
    }
}
