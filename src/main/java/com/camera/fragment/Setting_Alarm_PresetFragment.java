/*
 * Chooses the preset position used on a motion alarm. The list holds "none" followed by
 * PRESET_COUNT numbered presets, so a row's index is the preset number sent. The whole alarm
 * parameter object is read first and kept in paramObj. The done button changes only its "preset"
 * field and sends the whole object back, then the result callback reports success or failure and
 * closes the screen.
 */
package com.camera.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bluecam.R;
import com.bluenet.camManager.BCamera;
import com.camera.component.HeaderBar;
import com.camera.presenter.CameraSettingPresenter;
import com.camera.view.ICameraSettingView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 移动侦测报警时转到的预置位，保存在报警参数（preset，0 为不转动）
 */
public class Setting_Alarm_PresetFragment extends MvpBaseFragment<ICameraSettingView, CameraSettingPresenter>
        implements ICameraSettingView, HeaderBar.OnHeaderBarClickListener {

    /**
     * Number of presets offered; the list has one more row for "none".
     */
    private static final int PRESET_COUNT = 4;
    private ListView preset_list;
    private JSONObject paramObj;

    @Override
    protected CameraSettingPresenter createPresenter() {
        return new CameraSettingPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_list_screen, container, false);
        header_bar = (HeaderBar) view.findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.setting_alarm_preset));
        header_bar.setClickListener(this);
        // Row 0 is "none" and row i is preset i, so with 4 presets the rows are 0 to 4.
        String[] presets = new String[PRESET_COUNT + 1];
        presets[0] = getTextString(R.string.setting_alarm_preset_none);
        for (int i = 1; i <= PRESET_COUNT; i++) {
            presets[i] = getString(R.string.setting_alarm_preset_n, i);
        }
        preset_list = (ListView) view.findViewById(R.id.setting_list);
        preset_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        preset_list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, presets));
        view.findViewById(R.id.done_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored until the alarm parameters have arrived, since the other fields must be
                // sent back as read.
                if (paramObj != null) {
                    try {
                        // getCheckedItemPosition gives the chosen row, which equals the preset
                        // number; it is -1 if no row is checked.
                        paramObj.put("preset", preset_list.getCheckedItemPosition());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    showProgressDialog(getTextString(R.string.setting_alarm_setparams));
                    mPresenter.setAlarmParam(paramObj.toString());
                }
            }
        });
        mPresenter.initPresenter(getArguments().getString("fragment_param"));
        mPresenter.getAlarmParam();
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
        // Only the result with key 8216 is used; it is posted to the UI thread because it touches
        // the list.
        if (paramKey == 8216L) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        paramObj = new JSONObject(param);
                        // A missing "preset" key gives 0, which checks "none".
                        preset_list.setItemChecked(paramObj.optInt("preset"), true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onSetParamResult(long paramKey, final int result) {
        // Only key 8215 is handled; a result of 1 counts as success, anything else as failure, and
        // the screen closes either way.
        if (paramKey == 8215L) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgressDialog();
                    showToast(getTextString(result == 1 ? R.string.setting_set_suc : R.string.setting_set_fail));
                    back();
                }
            });
        }
    }
}
