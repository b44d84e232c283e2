/*
 * Callbacks a message screen receives when a list loads, a download progresses or finishes, and an
 * alarm image arrives.
 */
package com.camera.view;

import com.bluenet.camManager.MessageBean;

import java.util.List;

/**
 *@描述：消息界面。index：1 照片，2 本地录像，3 报警，4 TF卡录像，11 TF卡报警记录（一小时），100 重新加载
 */
public interface ICameraMsgView {
    void loadDataComplete(List<MessageBean> msgList, int index);

    void downLoadComplete(int position);

    void downLoadPosUpdate(int pos, int position);

    void loadAlarmImgComplete(MessageBean bean);
}
