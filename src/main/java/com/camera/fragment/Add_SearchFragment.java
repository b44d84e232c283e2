/*
 * Screen that scans the local network for cameras and adds a chosen one. search runs
 * CameraManager.searchDevices on the shared pool and posts the result to the UI thread, skipping
 * devices whose ID the manager already holds. The done button repeats the scan. Tapping a row
 * opens a dialog for user and password, then adds the camera in the background and closes the
 * activity.
 */
package com.camera.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.bluecam.R;
import com.bluenet.camManager.CameraBean;
import com.bluenet.camManager.CameraManager;
import com.camera.component.HeaderBar;
import com.camera.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 局域网搜索摄像头，选中后输入用户名和密码加入列表
 */
public class Add_SearchFragment extends Fragment {

    private CameraManager cameraManager;
    /**
     * Runs parallel to the adapter rows. Both are filled in the same loop, so a list position
     * indexes the matching bean here.
     */
    private final List<CameraBean> found = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private View no_data_view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_list_screen, container, false);
        cameraManager = CameraManager.getDeviceManager(getContext().getApplicationContext());
        HeaderBar header_bar = (HeaderBar) view.findViewById(R.id.header_bar);
        header_bar.setTitleText(getString(R.string.add_search_title));
        header_bar.setClickListener(new HeaderBar.OnHeaderBarClickListener() {
            @Override
            public void back() {
                getActivity().finish();
            }
        });
        no_data_view = view.findViewById(R.id.no_data_view);
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = (ListView) view.findViewById(R.id.setting_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                askUserAndAdd(found.get(position));
            }
        });
        view.findViewById(R.id.done_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        ((Button) view.findViewById(R.id.done_btn)).setText(R.string.add_search_again);
        // The first scan starts as soon as the view is built.
        search();
        return view;
    }

    private void search() {
        BasePresenter.poolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final List<CameraBean> result = cameraManager.searchDevices();
                // The fragment may be detached by the time the scan returns. In that case
                // getActivity is null and the result is discarded.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Both lists are cleared together on each scan, so repeated scans
                            // neither duplicate rows nor misalign positions.
                            found.clear();
                            adapter.clear();
                            for (CameraBean bean : result) {
                                // Devices already added are hidden. If every found device is
                                // already known, the empty view shows.
                                if (cameraManager.getCamera(bean.getDevID()) == null) {
                                    found.add(bean);
                                    adapter.add(bean.getDevName() + "\n" + bean.getDevID());
                                }
                            }
                            no_data_view.setVisibility(found.isEmpty() ? View.VISIBLE : View.GONE);
                        }
                    });
                }
            }
        });
    }

    private void askUserAndAdd(final CameraBean bean) {
        final View view = getLayoutInflater().inflate(R.layout.edit_camera_dialog, null);
        // The layout is shared with the camera edit dialog. Name and type come from the search
        // result, so only user and password are asked for.
        view.findViewById(R.id.name_et).setVisibility(View.GONE);
        view.findViewById(R.id.type_et).setVisibility(View.GONE);
        ((EditText) view.findViewById(R.id.user_et)).setText("admin");
        new AlertDialog.Builder(getContext()).setTitle(bean.getDevName()).setView(view)
                .setPositiveButton(R.string.dialog_ok_lable, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String user = ((EditText) view.findViewById(R.id.user_et)).getText().toString().trim();
                        final String pwd = ((EditText) view.findViewById(R.id.pwd_et)).getText().toString().trim();
                        BasePresenter.poolExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                cameraManager.addCamera(bean.getDevID(), bean.getDevName(), user, pwd, bean.getDeviceType());
                            }
                        });
                        // The activity finishes right away, without waiting for addCamera to
                        // complete.
                        getActivity().finish();
                    }
                }).setNegativeButton(R.string.dialog_cancle_lable, null).show();
    }
}
