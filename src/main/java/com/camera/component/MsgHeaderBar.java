/*
 * Extends the title bar with two groups appended after the title: a left/right switch pair and a
 * select-all plus delete group. Both start GONE and appear only when showAlarmView or showFunView
 * is called. All three buttons share one click handler built by button(), which routes by view id:
 * delete goes to the header listener, and left and right go to the alarm bar listener.
 */
package com.camera.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.bluecam.R;

/**
 *@描述：消息标题栏：返回、标题，删除模式下的全选和删除，报警界面的手机/TF卡切换
 */
public class MsgHeaderBar extends HeaderBar {

    private LinearLayout fun_view;
    private LinearLayout alarm_view;
    private CheckBox select_all_cb;
    /**
     * Kept alongside the parent's copy because this subtype adds onCheckedChanged and delete.
     * setClickListener keeps the two in step.
     */
    private OnHeaderBarClickListener clickListener;
    private OnAlarmBarClickListener alarmBarClickListener;

    public MsgHeaderBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        alarm_view = new LinearLayout(context);
        alarm_view.addView(button(context, R.id.alarm_left_btn, R.string.msg_alarm_left));
        alarm_view.addView(button(context, R.id.alarm_right_btn, R.string.msg_alarm_right));
        alarm_view.setVisibility(GONE);
        addView(alarm_view);
        fun_view = new LinearLayout(context);
        select_all_cb = new CheckBox(context);
        select_all_cb.setId(R.id.select_all_cb);
        select_all_cb.setText(R.string.msg_select_all);
        select_all_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (clickListener != null) {
                    clickListener.onCheckedChanged(isChecked);
                }
            }
        });
        fun_view.addView(select_all_cb);
        fun_view.addView(button(context, R.id.delete_btn, R.string.msg_delete));
        fun_view.setVisibility(GONE);
        addView(fun_view);
    }

    private Button button(Context context, int id, int text) {
        Button button = new Button(context);
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each branch also checks its own listener, so a click is ignored while that
                // listener is unset.
                if (v.getId() == R.id.delete_btn && clickListener != null) {
                    clickListener.delete();
                } else if (v.getId() == R.id.alarm_left_btn && alarmBarClickListener != null) {
                    alarmBarClickListener.onLeft();
                } else if (v.getId() == R.id.alarm_right_btn && alarmBarClickListener != null) {
                    alarmBarClickListener.onRigth();
                }
            }
        });
        return button;
    }

    /**
     * Also passes the listener to the parent, so back, select-all and delete all reach the same
     * object.
     */
    public void setClickListener(OnHeaderBarClickListener clickListener) {
        super.setClickListener(clickListener);
        this.clickListener = clickListener;
    }

    public void setAlarmBarClickListener(OnAlarmBarClickListener alarmBarClickListener) {
        this.alarmBarClickListener = alarmBarClickListener;
    }

    public void showAlarmView() {
        alarm_view.setVisibility(VISIBLE);
    }

    public void showFunView() {
        fun_view.setVisibility(VISIBLE);
    }

    public void hideFunView() {
        // If the box was checked, unchecking it first fires onCheckedChanged(false), so the
        // listener can clear its selection before the group hides.
        select_all_cb.setChecked(false);
        fun_view.setVisibility(GONE);
    }

    public interface OnHeaderBarClickListener extends HeaderBar.OnHeaderBarClickListener {
        void onCheckedChanged(boolean isChecked);

        void delete();
    }

    public interface OnAlarmBarClickListener {
        void onLeft();

        void onRigth();
    }
}
