/*
 * Horizontal title bar built in code: a back button followed by a title text view, both vertically
 * centered. Back clicks reach whichever listener was set last. With none set, the click does
 * nothing.
 */
package com.camera.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bluecam.R;

/**
 *@描述：标题栏，返回按钮和标题
 */
public class HeaderBar extends LinearLayout {

    private TextView title_txt;
    private OnHeaderBarClickListener clickListener;

    public HeaderBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        Button back_btn = new Button(context);
        // The fixed id lets callers find the button with findViewById.
        back_btn.setId(R.id.back_btn);
        back_btn.setText(R.string.header_back);
        back_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.back();
                }
            }
        });
        addView(back_btn);
        title_txt = new TextView(context);
        title_txt.setTextSize(18);
        addView(title_txt);
    }

    public void setTitleText(String title) {
        title_txt.setText(title);
    }

    /**
     * Replaces any earlier listener. Passing null turns off the back action.
     */
    public void setClickListener(OnHeaderBarClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnHeaderBarClickListener {
        void back();
    }
}
