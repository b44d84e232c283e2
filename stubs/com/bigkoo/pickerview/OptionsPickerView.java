// Stand-in for the picker library's OptionsPickerView, with the members the app calls (setFuntionListener
// among them, which no served version has): a dialog with one list of options, the chosen one handed to
// the listeners when the submit button is pressed.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import java.util.List;

public class OptionsPickerView {

    /** What a picker row shows. */
    public interface PickerItem {
        String getPickerViewText();
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3, View v);
    }

    public interface OnFuntionListener {
        void done(int[] optionsCurrentItems);
    }

    private final Builder builder;
    private OnFuntionListener funtionListener;
    private List<? extends PickerItem> items;
    private int selected;

    private OptionsPickerView(Builder builder) {
        this.builder = builder;
        this.selected = builder.selectOptions;
    }

    public void setFuntionListener(OnFuntionListener funtionListener) {
        this.funtionListener = funtionListener;
    }

    public void setPicker(List<? extends PickerItem> items) {
        this.items = items;
    }

    public void show() {
        String[] texts = new String[items.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = items.get(i).getPickerViewText();
        }
        new AlertDialog.Builder(builder.context).setTitle(builder.title)
                .setSingleChoiceItems(texts, Math.min(selected, texts.length - 1), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        selected = which;
                    }
                })
                .setPositiveButton(builder.submitText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Here the second and third options are always 0 and the view is null. The
                        // library's picker passes its wheels' current items and the view that was
                        // clicked.
                        builder.selectListener.onOptionsSelect(selected, 0, 0, null);
                        if (funtionListener != null) {
                            funtionListener.done(new int[]{selected});
                        }
                    }
                })
                .setNegativeButton(builder.cancelText, null).show();
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener selectListener;
        private String cancelText, submitText, title;
        private int selectOptions;

        public Builder(Context context, OnOptionsSelectListener selectListener) {
            this.context = context;
            this.selectListener = selectListener;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setSubmitText(String submitText) {
            this.submitText = submitText;
            return this;
        }

        public Builder setTitleText(String title) {
            this.title = title;
            return this;
        }

        /** The dialog's rows take the system's text size. */
        public Builder setContentTextSize(int size) {
            return this;
        }

        public Builder setSelectOptions(int selectOptions) {
            this.selectOptions = selectOptions;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }
}
