/*
 * Picker row that pairs an int value with the text OptionsPickerView shows for it through
 * getPickerViewText.
 */
package com.camera.bean;

import com.bigkoo.pickerview.OptionsPickerView;

/**
 *@描述：选择器的一项
 */
public class OptionBean implements OptionsPickerView.PickerItem {
    private int value;
    private String text;

    public OptionBean(int value, String text) {
        this.value = value;
        this.text = text;
    }

    @Override
    public String getPickerViewText() {
        return text;
    }
}
