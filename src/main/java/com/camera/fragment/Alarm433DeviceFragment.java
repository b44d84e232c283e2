/*
 * Lists the 433 devices paired with one camera and edits them through CameraSettingPresenter.
 * onCreateView binds the presenter to the device ID from the fragment_param argument before the
 * first list request. Each row action sends a one-field JSON change. Every set result for 10004 or
 * 10005 triggers a fresh list request, whose 10003 reply replaces the rows.
 */
package com.camera.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.bluecam.R;
import com.bluenet.camManager.BCamera;
import com.camera.adapter.Alarm433DeviceListAdapter;
import com.camera.bean.Alarm433Model;
import com.camera.component.HeaderBar;
import com.camera.presenter.CameraSettingPresenter;
import com.camera.view.ICameraSettingView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 433报警设备：列表（10003），修改声音、预置位、报警开关和删除（10004），配对新设备（10005）
 */
public class Alarm433DeviceFragment extends MvpBaseFragment<ICameraSettingView, CameraSettingPresenter>
        implements ICameraSettingView, HeaderBar.OnHeaderBarClickListener, Alarm433DeviceListAdapter.Alarm433ClickListener {

    private List<Alarm433Model> deviceList = new ArrayList<>();
    private Alarm433DeviceListAdapter adapter;
    private View no_data_view;

    @Override
    protected CameraSettingPresenter createPresenter() {
        return new CameraSettingPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_list_screen, container, false);
        header_bar = (HeaderBar) view.findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.alarm433_title));
        header_bar.setClickListener(this);
        no_data_view = view.findViewById(R.id.no_data_view);
        adapter = new Alarm433DeviceListAdapter(context, deviceList, this);
        ((ListView) view.findViewById(R.id.setting_list)).setAdapter(adapter);
        view.findViewById(R.id.done_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.setAlarm433MatchCode("{\"type\":1}");
            }
        });
        ((Button) view.findViewById(R.id.done_btn)).setText(R.string.alarm433_pair);
        // Sets the camera from the arguments before the first list request is sent.
        mPresenter.initPresenter(getArguments().getString("fragment_param"));
        mPresenter.getAlarm433List();
        return view;
    }

    /**
     * Builds {"id": id, field: value}. For a device with id 5 and ptz 1, onPresetClick sends
     * {"id":5,"ptz":0}.
     */
    private void change(Alarm433Model model, String field, int value) {
        try {
            mPresenter.setAlarm433Param(new JSONObject().put("id", model.getId()).put(field, value).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPresetClick(Alarm433Model model) {
        // Each of the three toggles turns 1 into 0 and any other value into 1.
        change(model, "ptz", model.getPtz() == 1 ? 0 : 1);
    }

    @Override
    public void onAudioClick(Alarm433Model model) {
        change(model, "alarm_audio", model.getAlarm_audio() == 1 ? 0 : 1);
    }

    @Override
    public void onDelClick(Alarm433Model model) {
        // Delete is sent as the same kind of change, with value 1.
        change(model, "delete", 1);
    }

    @Override
    public void onAlarmSwitchClick(Alarm433Model model) {
        change(model, "alarmswitch", model.getAlarmswitch() == 1 ? 0 : 1);
    }

    @Override
    public void back() {
        ((Activity) context).finish();
    }

    @Override
    public void onShowEditCamInfo(BCamera camera) {
    }

    @Override
    public void onGetParamResult(long paramKey, final String param) {
        // Other keys are ignored. Parsing happens here on the calling thread, and only the list
        // swap is posted to the UI thread.
        if (paramKey == 10003L) {
            final List<Alarm433Model> list = new ArrayList<>();
            try {
                JSONArray devices = new JSONObject(param).getJSONArray("devices");
                for (int i = 0; i < devices.length(); i++) {
                    list.add(new Alarm433Model(devices.getJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The adapter holds this same list object, so it is refilled in place rather
                    // than replaced.
                    deviceList.clear();
                    deviceList.addAll(list);
                    adapter.notifyDataSetChanged();
                    no_data_view.setVisibility(deviceList.isEmpty() ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    @Override
    public void onSetParamResult(long paramKey, int result) {
        // The result code is not checked, so the list reloads after both success and failure.
        if (paramKey == 10004L || paramKey == 10005L) {
            mPresenter.getAlarm433List();
        }
    }
}
