/*
 * Shows and edits a camera's alarm settings as one JSON object. onCreate resolves the camera from
 * its id, and onCreateView builds the controls and asks the presenter for the alarm parameters.
 * The reply reaches onGetParamResult, which parses it into paramObj and fills the checkboxes and
 * labels on the UI thread. Each checkbox or picker then writes its field straight into paramObj,
 * so that object is the state shared by loading, editing and saving. The done button checks the
 * clear time, adds it and sends the whole object back; onSetParamResult reports the outcome and
 * closes the screen.
 */
package com.camera.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bluecam.R;
import com.bluenet.camManager.BCamera;
import com.bluenet.camManager.CameraManager;
import com.bluenet.util.LogUtil;
import com.camera.activity.CommonActivity;
import com.camera.bean.OptionBean;
import com.camera.component.HeaderBar;
import com.camera.presenter.CameraSettingPresenter;
import com.camera.view.ICameraSettingView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the view the presenter calls back and as the click listener for every control it
 * wires up, so onClick dispatches on the view id.
 */
public class Setting_AlarmFragment extends MvpBaseFragment<ICameraSettingView, CameraSettingPresenter> implements HeaderBar.OnHeaderBarClickListener, ICameraSettingView, View.OnClickListener {

    private View alarm_one_view;
    private View pir_view;
    /**
     * Passed to the presenter and to every sub-screen opened from here.
     */
    private String camID;
    private TextView move_strong_tv;
    private TextView io_strong_tv;
    private TextView voice_strong_tv;
    private TextView move_txt;

    /**
     * Alarm parameters as parsed from the camera. It is null until the first result arrives, which
     * is why each checkbox handler refuses to check itself while it is null. Edits change it in
     * place, and the whole object is sent on save.
     */
    private JSONObject paramObj;
    /**
     * Replaced each time a picker opens; only the latest instance is kept.
     */
    private OptionsPickerView optionsPicker;
    /**
     * Shared by the three pickers. Each click clears and refills it before building its picker, so
     * that picker's done callback reads the entries built for it, and a picker index is a position
     * in this list.
     */
    private List<OptionBean> optionList = new ArrayList<>();
    private CheckBox move_cb;
    private CheckBox io_cb;
    private CheckBox voice_cb;
    private CheckBox pir_cb;
    private CheckBox record_cb;
    private CheckBox mail_cb;
    private Button done_btn;
    private FrameLayout move_strong_view;
    /**
     * Row that opens preset selection. It is shown instead of the sensitivity row for device types
     * 5 and 6 while motion is armed.
     */
    private FrameLayout pos_view;
    private FrameLayout io_strong_view;
    private FrameLayout voice_strong_view;
    private FrameLayout alarm_time_set_view;
    /**
     * Holds clear_time_et, whose value is required and range-checked on save.
     */
    private View alarm_time_clear_view;
    private EditText clear_time_et;
    /**
     * Looked up once in onCreate; when it is null, onCreateView skips all setup.
     */
    private BCamera camera;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera id arrives under the argument key "fragment_param". An empty or unknown id
        // finishes the hosting activity.
        camID = getArguments().getString("fragment_param");
        // A null result is handled below and again in onCreateView.
        camera = CameraManager.getDeviceManager(context.getApplicationContext()).getCamera(camID);
        LogUtil.printLog("Setting_CameraInfoFragment camID::" + camID);
        if (TextUtils.isEmpty(camID) || camera == null) {
            back();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_alarm_screen, container, false);
        // Without a camera the host is already finishing, and the screen stays empty.
        if (camera == null) {
            return view;
        }
        // Views must be bound before the request goes out, because the result handler writes into
        // them. The presenter is bound to this camera id before getAlarmParam is called.
        initView(view);
        mPresenter.initPresenter(camID);
        mPresenter.getAlarmParam();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected CameraSettingPresenter createPresenter() {
        return new CameraSettingPresenter();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Binds every control, adapts the layout to the camera's device type, shows the loading dialog
     * and registers this fragment as the click listener. The dialog stays up until
     * onShowAlarmResult hides it, so it remains if the result is empty or never comes.
     */
    private void initView(View view) {
        header_bar = view.findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.setting_alarm_set));
        header_bar.setClickListener(this);

        move_cb = view.findViewById(R.id.move_cb);
        move_strong_view = view.findViewById(R.id.move_strong_view);
        pos_view = view.findViewById(R.id.pos_view);
        move_strong_tv = view.findViewById(R.id.move_strong_tv);
        io_cb = view.findViewById(R.id.io_cb);
        io_strong_view = view.findViewById(R.id.io_strong_view);
        io_strong_tv = view.findViewById(R.id.io_strong_tv);
        voice_cb = view.findViewById(R.id.voice_cb);
        voice_strong_view = view.findViewById(R.id.voice_strong_view);
        voice_strong_tv = view.findViewById(R.id.voice_strong_tv);
        pir_cb = view.findViewById(R.id.pir_cb);
        record_cb = view.findViewById(R.id.record_cb);
        mail_cb = view.findViewById(R.id.mail_cb);
        done_btn = view.findViewById(R.id.done_btn);
        alarm_time_set_view = view.findViewById(R.id.alarm_time_set_view);
        alarm_one_view = view.findViewById(R.id.alarm_one_view);
        pir_view = view.findViewById(R.id.pir_view);
        move_txt = view.findViewById(R.id.move_txt);
        alarm_time_clear_view = view.findViewById(R.id.alarm_time_clear_view);
        clear_time_et = view.findViewById(R.id.clear_time_et);

        // Device type 2 hides the single alarm row; the clear-time row is made visible in both
        // branches.
        if (camera.getCameraBean().getDeviceType() == 2) {
            alarm_time_clear_view.setVisibility(View.VISIBLE);
            alarm_one_view.setVisibility(View.GONE);
        } else {
            alarm_time_clear_view.setVisibility(View.VISIBLE);
        }

        // Type 1 cameras get no PIR row; every other type shows it.
        if (camera.getCameraBean().getDeviceType() == 1) {
            pir_view.setVisibility(View.GONE);
        } else {
            pir_view.setVisibility(View.VISIBLE);
        }

        if (camera != null) {
            // Types 5 and 6 use their own motion labels and hide the sensitivity row. onClick and
            // onShowAlarmResult repeat the same split, so the rows agree after every toggle or
            // reload.
            if (camera.getCameraBean().getDeviceType() == 5) {
                move_txt.setText(getTextString(R.string.setting_alarm_move_lable1));
                move_strong_view.setVisibility(View.GONE);
            } else if (camera.getCameraBean().getDeviceType() == 6) {
                move_txt.setText(getTextString(R.string.setting_alarm_move_lable2));
                move_strong_view.setVisibility(View.GONE);
            } else {
                move_txt.setText(getTextString(R.string.setting_alarm_move_lable));
                move_strong_view.setVisibility(View.VISIBLE);
            }
        }

        // Hidden again only in onShowAlarmResult.
        showProgressDialog(getTextString(R.string.setting_load_data));

        move_cb.setOnClickListener(this);
        io_cb.setOnClickListener(this);
        voice_cb.setOnClickListener(this);
        pir_cb.setOnClickListener(this);
        record_cb.setOnClickListener(this);
        mail_cb.setOnClickListener(this);
        move_strong_view.setOnClickListener(this);
        pos_view.setOnClickListener(this);
        io_strong_view.setOnClickListener(this);
        voice_strong_view.setOnClickListener(this);
        alarm_time_set_view.setOnClickListener(this);
        done_btn.setOnClickListener(this);
    }

    /**
     * CheckBox click listeners fire after the box has toggled, so isChecked() below already holds
     * the new state. Toggles only change paramObj; nothing reaches the camera until done_btn is
     * pressed.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Unchecking is forced while paramObj is null, so no box can be enabled before the
        // parameters have loaded.
        if (id == R.id.move_cb) {
            if (paramObj == null) {
                move_cb.setChecked(false);
            } else {
                try {
                    // Enabling motion reveals the preset row for types 5 and 6 and the sensitivity
                    // row for all others; disabling hides both.
                    if (move_cb.isChecked()) {
                        paramObj.put("motion_armed", 1);
                        if (camera != null) {
                            if (camera.getCameraBean().getDeviceType() == 5) {
                                move_strong_view.setVisibility(View.GONE);
                                pos_view.setVisibility(View.VISIBLE);
                            } else if (camera.getCameraBean().getDeviceType() == 6) {
                                move_strong_view.setVisibility(View.GONE);
                                pos_view.setVisibility(View.VISIBLE);
                            } else {
                                move_strong_view.setVisibility(View.VISIBLE);
                                pos_view.setVisibility(View.GONE);
                            }
                        } else {
                            move_strong_view.setVisibility(View.VISIBLE);
                            pos_view.setVisibility(View.GONE);
                        }
                    } else {
                        paramObj.put("motion_armed", 0);
                        move_strong_view.setVisibility(View.GONE);
                        pos_view.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (id == R.id.io_cb) {
            if (paramObj == null) {
                io_cb.setChecked(false);
            } else {
                try {
                    // IO arming shows or hides the IO level row along with the flag.
                    if (io_cb.isChecked()) {
                        paramObj.put("input_armed", 1);
                        io_strong_view.setVisibility(View.VISIBLE);
                    } else {
                        paramObj.put("input_armed", 0);
                        io_strong_view.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (id == R.id.voice_cb) {
            if (paramObj == null) {
                voice_cb.setChecked(false);
            } else {
                try {
                    // Enabling writes alarm_audio 1 and shows the high label, the same pairing
                    // onShowAlarmResult uses. Disabling writes 0 with the forbid label.
                    if (voice_cb.isChecked()) {
                        paramObj.put("alarm_audio", 1);
                        voice_strong_tv.setText(getResources().getString(R.string.setting_alerm_audio_levelhigh));
                        voice_strong_view.setVisibility(View.VISIBLE);
                    } else {
                        paramObj.put("alarm_audio", 0);
                        voice_strong_tv.setText(getResources().getString(R.string.setting_alerm_audio_levelforbid));
                        voice_strong_view.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (id == R.id.pir_cb) {
            if (paramObj == null) {
                pir_cb.setChecked(false);
            } else {
                try {
                    // PIR, record and mail only flip their flag between 1 and 0 and change no
                    // other view.
                    if (pir_cb.isChecked()) {
                        paramObj.put("pirenable", 1);
                    } else {
                        paramObj.put("pirenable", 0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (id == R.id.record_cb) {
            if (paramObj == null) {
                record_cb.setChecked(false);
            } else {
                try {
                    if (record_cb.isChecked()) {
                        paramObj.put("record", 1);
                    } else {
                        paramObj.put("record", 0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (id == R.id.mail_cb) {
            if (paramObj == null) {
                mail_cb.setChecked(false);
            } else {
                try {
                    if (mail_cb.isChecked()) {
                        paramObj.put("mail", 1);
                    } else {
                        paramObj.put("mail", 0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (id == R.id.move_strong_view) {
            // Entries are ordered high, middle, low, so a picker position matches the position
            // initOptionsMoveStrong derives from motion_sensitivity.
            optionList.clear();
            OptionBean bean1 = new OptionBean(0, getTextString(R.string.setting_alerm_audio_levelhigh));
            OptionBean bean2 = new OptionBean(1, getTextString(R.string.setting_alerm_audio_levelmiddle));
            OptionBean bean3 = new OptionBean(2, getTextString(R.string.setting_alerm_audio_levellow));
            optionList.add(bean1);
            optionList.add(bean2);
            optionList.add(bean3);
            initOptionsMoveStrong();
        } else if (id == R.id.io_strong_view) {
            // Position 0 is the low level and 1 the high level, the same numbers ioin_level holds,
            // so the position is stored as is.
            optionList.clear();
            OptionBean bean = new OptionBean(0, getTextString(R.string.setting_alerm_ioin_level_low));
            OptionBean bean1 = new OptionBean(1, getTextString(R.string.setting_alerm_ioin_level_high));
            optionList.add(bean);
            optionList.add(bean1);
            initOptionsIOStrong();
        } else if (id == R.id.pos_view) {
            // Preset selection opens in a separate screen hosted by CommonActivity and gets only
            // the camera id.
            openActicity(camID, CommonActivity.class, Setting_Alarm_PresetFragment.class.getName());
        } else if (id == R.id.voice_strong_view) {
            // The order forbid, high, middle, low matches alarm_audio 0 to 3 as read in
            // onShowAlarmResult. The done callback stores the list position, not the bean id.
            optionList.clear();
            OptionBean bean = new OptionBean(0, getTextString(R.string.setting_alerm_audio_levelforbid));
            OptionBean bean1 = new OptionBean(1, getTextString(R.string.setting_alerm_audio_levelhigh));
            OptionBean bean2 = new OptionBean(0, getTextString(R.string.setting_alerm_audio_levelmiddle));
            OptionBean bean3 = new OptionBean(2, getTextString(R.string.setting_alerm_audio_levellow));
            optionList.add(bean);
            optionList.add(bean1);
            optionList.add(bean2);
            optionList.add(bean3);
            initOptionsVoiceStrong();
        } else if (id == R.id.done_btn) {
            // Nothing is sent while paramObj is null.
            if (paramObj != null) {
                String cTime = clear_time_et.getText().toString().trim();
                // Empty input shows the same toast as a value below 10.
                if (TextUtils.isEmpty(cTime)) {
                    showToast(getTextString(R.string.setting_alarm_time_clear_toast2));
                } else {
                    int clear_Time = Integer.parseInt(cTime);
                    // The accepted range is 10 to 120 inclusive. For example, 9 shows toast2, 121
                    // shows toast1, and 60 is stored as alarmcleartime and sent.
                    if (clear_Time > 120) {
                        showToast(getTextString(R.string.setting_alarm_time_clear_toast1));
                    } else if (clear_Time < 10) {
                        showToast(getTextString(R.string.setting_alarm_time_clear_toast2));
                    } else {
                        try {
                            paramObj.put("alarmcleartime", clear_Time);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The dialog is hidden by onSetParamResult, which also closes the screen.
                        showProgressDialog(getTextString(R.string.setting_alarm_setparams));
                        // Sends every field of paramObj, including edits made earlier through the
                        // checkboxes and pickers.
                        mPresenter.setAlarmParam(paramObj.toString());
                    }
                }
            }
        } else if (id == R.id.alarm_time_set_view) {
            // The alarm schedule is edited in its own screen, which receives only the camera id
            // and not paramObj.
            openActicity(camID, CommonActivity.class, Setting_AlarmTimeSetFragment.class.getName());
        }
    }


    /**
     * Opens the alarm sound picker with the stored alarm_audio preselected, using that value
     * directly as the list position.
     */
    private void initOptionsVoiceStrong() {
        int alarm_audio = 0;
        try {
            alarm_audio = paramObj.getInt("alarm_audio");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        optionsPicker = new OptionsPickerView.Builder(context, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                String tx = optionList.get(options1).getPickerViewText();
            }
        }).setCancelText(getTextString(R.string.dialog_cancle_lable))//取消按钮文字
                .setSubmitText(getTextString(R.string.dialog_ok_lable))//确认按钮文字
                .setTitleText(getTextString(R.string.setting_alarm_voice_strong_lable))//标题
                .setContentTextSize(22)//设置滚轮文字大小
                .setSelectOptions(alarm_audio)//设置默认选中项
                .build();
        optionsPicker.setFuntionListener(new OptionsPickerView.OnFuntionListener() {
            @Override
            public void done(int[] optionsCurrentItems) {
                // On confirm, the label, the checkbox and alarm_audio all follow the chosen
                // position. Position 0 (forbid) unchecks voice_cb and stores 0; position 2
                // (middle) checks it and stores 2.
                String tx = optionList.get(optionsCurrentItems[0]).getPickerViewText();
                voice_strong_tv.setText(tx);

                if (optionsCurrentItems[0] > 0) {
                    voice_cb.setChecked(true);
                } else {
                    voice_cb.setChecked(false);
                }

                if (paramObj != null) {
                    try {
                        paramObj.put("alarm_audio", optionsCurrentItems[0]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        optionsPicker.setPicker(optionList);//一级选择器
        optionsPicker.show();
    }

    /**
     * Same pattern for the IO level: ioin_level is the preselected position, and the chosen
     * position is stored back unchanged.
     */
    private void initOptionsIOStrong() {
        int ioin_level = 0;
        try {
            ioin_level = paramObj.getInt("ioin_level");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        optionsPicker = new OptionsPickerView.Builder(context, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                String tx = optionList.get(options1).getPickerViewText();
            }
        }).setCancelText(getTextString(R.string.dialog_cancle_lable))//取消按钮文字
                .setSubmitText(getTextString(R.string.dialog_ok_lable))//确认按钮文字
                .setTitleText(getTextString(R.string.setting_alarm_io_dp_lable))//标题
                .setContentTextSize(22)//设置滚轮文字大小
                .setSelectOptions(ioin_level)//设置默认选中项
                .build();

        optionsPicker.setFuntionListener(new OptionsPickerView.OnFuntionListener() {
            @Override
            public void done(int[] optionsCurrentItems) {
                String tx = optionList.get(optionsCurrentItems[0]).getPickerViewText();
                io_strong_tv.setText(tx);
                if (paramObj != null) {
                    try {
                        paramObj.put("ioin_level", optionsCurrentItems[0]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        optionsPicker.setPicker(optionList);//一级选择器
        optionsPicker.show();
    }


    /**
     * Motion sensitivity is stored on a finer scale than the three picker entries, so it is mapped
     * in both directions.
     */
    private void initOptionsMoveStrong() {
        // If the key is missing, this default of 1 falls into the lowest band and preselects
        // position 2, the low entry.
        int motion_sensitivity = 1;

        try {
            motion_sensitivity = paramObj.getInt("motion_sensitivity");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Stored values map to positions as follows: below 5 goes to 2 (low), 5 or 6 to 1
        // (middle), and above 6 to 0 (high). For example, a stored 8 preselects high.
        if (motion_sensitivity < 5) {
            motion_sensitivity = 2;
        } else if (motion_sensitivity == 5 || motion_sensitivity == 6) {
            motion_sensitivity = 1;
        } else if (motion_sensitivity > 6) {
            motion_sensitivity = 0;
        }

        optionsPicker = new OptionsPickerView.Builder(context, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {

            }
        }).setCancelText(getTextString(R.string.dialog_cancle_lable))//取消按钮文字
                .setSubmitText(getTextString(R.string.dialog_ok_lable))//确认按钮文字
                .setTitleText(getTextString(R.string.setting_alarm_move_strong_lable))//标题
                .setContentTextSize(22)//设置滚轮文字大小
                .setSelectOptions(motion_sensitivity)//设置默认选中项
                .build();
        optionsPicker.setFuntionListener(new OptionsPickerView.OnFuntionListener() {
            @Override
            public void done(int[] optionsCurrentItems) {
                String tx = optionList.get(optionsCurrentItems[0]).getPickerViewText();
                move_strong_tv.setText(tx);
                // The chosen position maps back to one value per band: 0 to 10, 1 to 5, anything
                // else to 1. Each lands in the band it came from, so reopening preselects the same
                // entry; for example, picking middle writes 5, which maps back to position 1.
                int motion_sensitivity = 1;
                int option = optionsCurrentItems[0];
                if (option == 0) {
                    motion_sensitivity = 10;
                } else if (option == 1) {
                    motion_sensitivity = 5;
                } else {
                    motion_sensitivity = 1;
                }

                if (paramObj != null) {
                    try {
                        paramObj.put("motion_sensitivity", motion_sensitivity);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        optionsPicker.setPicker(optionList);//一级选择器
        optionsPicker.show();
    }

    /**
     * Finishes the hosting activity; the cast needs context to be an Activity.
     */
    @Override
    public void back() {
        ((Activity) context).finish();
    }

    @Override
    public void onGetParamResult(long paramKey, String param) {
        // Only the result keyed 8216 is treated as the alarm parameters; other keys are ignored.
        if (paramKey == 8216L) {
            onShowAlarmResult(param);
        }
    }

    @Override
    public void onSetParamResult(long paramKey, int result) {
        // Only the result keyed 8215 is handled. The dialog, toast and finish are posted through
        // runOnUiThread because they touch views.
        if (paramKey == 8215L) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgressDialog();
                    // A result of 1 reports success and 0 failure. Any other value shows no toast,
                    // and the screen closes in every case.
                    if (result == 1) {
                        showToast(getTextString(R.string.setting_set_suc));
                    } else if (result == 0) {
                        showToast(getTextString(R.string.setting_set_fail));
                    }
                    back();
                }
            });
        }
    }

    @Override
    public void onShowEditCamInfo(BCamera camera) {

    }

    /**
     * Parses the raw JSON, then copies each field into the controls on the UI thread. An empty
     * string is ignored and a parse error leaves paramObj unchanged; in both cases the loading
     * dialog stays up.
     */
    public void onShowAlarmResult(final String param) {

        if (!TextUtils.isEmpty(param)) {
            try {
                // paramObj is assigned before the UI update is posted, so handlers that run later
                // see the new object even if the posted block stops early.
                paramObj = new JSONObject(param);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                        try {

                            LogUtil.printLog("param == " + param);

                            // getInt throws when a key is absent, so one missing key among these
                            // skips every control update after it. Only alarmcleartime is treated
                            // as optional.
                            int motion_armed = paramObj.getInt("motion_armed"); //移动侦测 0不使能，1是使能
                            int motion_sensitivity = paramObj.getInt("motion_sensitivity"); //移动侦测灵敏度
                            int input_armed = paramObj.getInt("input_armed"); //IO报警 0不使能，1是使能
                            int ioin_level = paramObj.getInt("ioin_level"); //IO报警电平
                            int iolinkage = paramObj.getInt("iolinkage"); //IO联动
                            int iolinkage_level = paramObj.getInt("iolinkage_level");
                            int record = paramObj.getInt("record"); //0未关联录像，1关联录像
                            int alarm_audio = paramObj.getInt("alarm_audio");

                            int pirenable = paramObj.getInt("pirenable");
                            int mail = paramObj.getInt("mail");

                            // Without alarmcleartime the field keeps its text, and done_btn then
                            // requires the user to enter a value.
                            if (paramObj.has("alarmcleartime")) {
                                int alarmcleartime = paramObj.getInt("alarmcleartime");
                                LogUtil.printLog("alarmcleartime == " + alarmcleartime);
                                clear_time_et.setText("" + alarmcleartime);
                            }

                            if (motion_armed == 0) {
                                move_strong_view.setVisibility(View.GONE);
                                pos_view.setVisibility(View.GONE);
                                move_cb.setChecked(false);
                            } else {

                                // Same device-type split as in initView and the motion checkbox
                                // handler.
                                if (camera != null) {
                                    if (camera.getCameraBean().getDeviceType() == 5) {
                                        move_txt.setText(getTextString(R.string.setting_alarm_move_lable1));
                                        move_strong_view.setVisibility(View.GONE);
                                        pos_view.setVisibility(View.VISIBLE);
                                    } else if (camera.getCameraBean().getDeviceType() == 6) {
                                        move_txt.setText(getTextString(R.string.setting_alarm_move_lable2));
                                        move_strong_view.setVisibility(View.GONE);
                                        pos_view.setVisibility(View.VISIBLE);
                                    } else {
                                        move_txt.setText(getTextString(R.string.setting_alarm_move_lable));
                                        move_strong_view.setVisibility(View.VISIBLE);
                                        pos_view.setVisibility(View.GONE);
                                    }
                                } else {
                                    move_strong_view.setVisibility(View.VISIBLE);
                                    pos_view.setVisibility(View.GONE);
                                }
                                move_cb.setChecked(true);
                            }

                            // These bands match initOptionsMoveStrong: below 5 is low, 5 or 6 is
                            // middle, above 6 is high.
                            if (motion_sensitivity < 5) {
                                move_strong_tv.setText(getTextString(R.string.setting_alerm_audio_levellow));
                            } else if (motion_sensitivity == 5 || motion_sensitivity == 6) {
                                move_strong_tv.setText(getTextString(R.string.setting_alerm_audio_levelmiddle));
                            } else if (motion_sensitivity > 6) {
                                move_strong_tv.setText(getTextString(R.string.setting_alerm_audio_levelhigh));
                            }


                            if (input_armed == 0) {
                                io_strong_view.setVisibility(View.GONE);
                                io_cb.setChecked(false);
                            } else {
                                io_strong_view.setVisibility(View.VISIBLE);
                                io_cb.setChecked(true);
                            }

                            // Any nonzero ioin_level shows the high label.
                            if (ioin_level == 0) {
                                io_strong_tv.setText(getResources().getString(R.string.setting_alerm_ioin_level_low));
                            } else {
                                io_strong_tv.setText(getResources().getString(R.string.setting_alerm_ioin_level_high));
                            }

                            // Only the value 1 counts as enabled for PIR, record and mail; any
                            // other value unchecks the box.
                            if (pirenable == 1) {
                                pir_cb.setChecked(true);
                            } else {
                                pir_cb.setChecked(false);
                            }

                            if (alarm_audio == 0) {
                                voice_cb.setChecked(false);
                                voice_strong_tv.setText(getResources().getString(R.string.setting_alerm_audio_levelforbid));
                                voice_strong_view.setVisibility(View.GONE);
                            } else {
                                voice_cb.setChecked(true);
                                voice_strong_view.setVisibility(View.VISIBLE);
                                // Values 1 to 3 select the high, middle and low labels. Any other
                                // nonzero value keeps the box checked and leaves the label text as
                                // it was.
                                switch (alarm_audio) {
                                    case 1:
                                        voice_strong_tv.setText(getResources().getString(R.string.setting_alerm_audio_levelhigh));
                                        break;
                                    case 2:
                                        voice_strong_tv.setText(getResources().getString(R.string.setting_alerm_audio_levelmiddle));
                                        break;
                                    case 3:
                                        voice_strong_tv.setText(getResources().getString(R.string.setting_alerm_audio_levellow));
                                        break;
                                }
                            }


                            if (record == 1) {
                                record_cb.setChecked(true);
                            } else {
                                record_cb.setChecked(false);
                            }

                            if (mail == 1) {
                                mail_cb.setChecked(true);
                            } else {
                                mail_cb.setChecked(false);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
