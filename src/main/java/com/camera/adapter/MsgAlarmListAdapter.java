/*
 * Reuses MsgLocalListAdapter's rows, delete mode and callbacks unchanged; the listener interface
 * adds no methods of its own.
 */
package com.camera.adapter;

import android.content.Context;

import com.bluenet.camManager.MessageBean;

import java.util.List;

/**
 *@描述：手机上保存的报警列表，行与本地列表相同
 */
public class MsgAlarmListAdapter extends MsgLocalListAdapter {

    public MsgAlarmListAdapter(Context context, List<MessageBean> datas, OnAlarmClickListener onAlarmClickListener) {
        super(context, datas, onAlarmClickListener);
    }

    public interface OnAlarmClickListener extends OnLocalClickListener {
    }
}
