/*
 * Edits the alarm time window of one camera: an on/off box plus start and end times in HH:mm.
 * onCreateView sets the camera id on the presenter and requests the current values, which arrive
 * in onGetParamResult and fill the fields. The done button checks both times, sends them as one
 * JSON object and closes the screen.
 */
package com.camera.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bluecam.R;
import com.bluenet.camManager.BCamera;
import com.camera.component.HeaderBar;
import com.camera.presenter.CameraSettingPresenter;
import com.camera.view.ICameraSettingView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报警时间段：开启时只在开始到结束时间（HH:mm）之间报警。读取 10049，保存 10048
 */
public class Setting_AlarmTimeSetFragment extends MvpBaseFragment<ICameraSettingView, CameraSettingPresenter>
        implements ICameraSettingView, HeaderBar.OnHeaderBarClickListener {

    private CheckBox time_enable_cb;
    private EditText start_et, end_et;

    @Override
    protected CameraSettingPresenter createPresenter() {
        return new CameraSettingPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_alarm_time_screen, container, false);
        header_bar = (HeaderBar) view.findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.setting_alarm_time));
        header_bar.setClickListener(this);
        time_enable_cb = (CheckBox) view.findViewById(R.id.time_enable_cb);
        start_et = (EditText) view.findViewById(R.id.start_et);
        end_et = (EditText) view.findViewById(R.id.end_et);
        view.findViewById(R.id.done_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String start = start_et.getText().toString().trim(), end = end_et.getText().toString().trim();
                // Each time must be two-digit hours 00–23 and minutes 00–59: "08:30" and "23:59"
                // pass, "8:30" and "24:00" fail, and then nothing is sent.
                if (!start.matches("([01]\\d|2[0-3]):[0-5]\\d") || !end.matches("([01]\\d|2[0-3]):[0-5]\\d")) {
                    showToast(getTextString(R.string.setting_alarm_time_wrong));
                    return;
                }
                try {
                    // Sent as {"enable":1 or 0,"start":"HH:mm","end":"HH:mm"}, the same keys
                    // onGetParamResult reads back.
                    JSONObject param = new JSONObject().put("enable", time_enable_cb.isChecked() ? 1 : 0)
                            .put("start", start).put("end", end);
                    mPresenter.setAlarmTimeParam(param.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The success toast and closing happen right after the call; onSetParamResult is
                // empty, so no result is waited for.
                showToast(getTextString(R.string.setting_set_suc));
                back();
            }
        });
        // The camera id must be set before the read request.
        mPresenter.initPresenter(getArguments().getString("fragment_param"));
        mPresenter.getAlarmTimeParam();
        return view;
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
        // Only the result with key 10049 is used; it is applied on the UI thread because it sets
        // views.
        if (paramKey == 10049L) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject obj = new JSONObject(param);
                        // A missing "enable" key leaves the box unchecked, since optInt then
                        // returns 0.
                        time_enable_cb.setChecked(obj.optInt("enable") == 1);
                        start_et.setText(obj.optString("start"));
                        end_et.setText(obj.optString("end"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onSetParamResult(long paramKey, int result) {
    }
}
