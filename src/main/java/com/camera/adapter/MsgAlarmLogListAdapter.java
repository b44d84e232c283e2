/*
 * Binds alarm records to rows: each row shows an optional header, the alarm type, the time of day
 * and a thumbnail decoded from the record's local path, with a play button only when the record
 * has video. Taps on the thumbnail and on the play button both go to
 * OnAlarmLogClickListener.onAlarmItemClick and are told apart by seeType 0 or 1.
 */
package com.camera.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bluecam.R;
import com.bluenet.camManager.MessageBean;
import com.camera.utils.FileHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 *@描述：TF卡报警记录：每小时第一条显示时段；点图片 seeType 0，点播放 seeType 1（有录像时）
 */
public class MsgAlarmLogListAdapter extends RecyclerView.Adapter<MsgAlarmLogListAdapter.LogViewHolder> {

    private final Context mContext;
    private final List<MessageBean> mDatas;
    private final OnAlarmLogClickListener listener;
    /**
     * Formats in the device's default time zone; one instance serves every bind.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    public MsgAlarmLogListAdapter(Context context, List<MessageBean> datas, OnAlarmLogClickListener listener) {
        this.mContext = context;
        this.mDatas = datas;
        this.listener = listener;
    }

    @Override
    public LogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LogViewHolder(LayoutInflater.from(mContext).inflate(R.layout.msg_alarm_log_item, parent, false));
    }

    @Override
    public void onBindViewHolder(LogViewHolder holder, final int position) {
        final MessageBean bean = mDatas.get(position);
        // The header shows only for records whose date was set, which marks where a new group
        // starts; its text is the stored value with :00 appended.
        holder.date_tv.setVisibility(bean.getDate() == null ? View.GONE : View.VISIBLE);
        holder.date_tv.setText(bean.getDate() + ":00");
        holder.name_tv.setText(mContext.getString(R.string.msg_alarm_type, bean.getAlarmType()));
        // getTime is epoch milliseconds, as the Date constructor expects.
        holder.time_tv.setText(timeFormat.format(new Date(bean.getTime())));
        // Decoded on every bind; when decoding yields null, the default picture icon is shown
        // instead.
        Bitmap bitmap = FileHelper.decodeImage(bean.getLocalPath());
        if (bitmap != null) {
            holder.thumb_iv.setImageBitmap(bitmap);
        } else {
            holder.thumb_iv.setImageResource(R.mipmap.msg_picture_normal);
        }
        holder.thumb_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAlarmItemClick(bean, position, 0);
            }
        });
        // Hidden when getVideoSize is 0 or less, so seeType 1 is only sent for records with video.
        holder.play_btn.setVisibility(bean.getVideoSize() > 0 ? View.VISIBLE : View.GONE);
        holder.play_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAlarmItemClick(bean, position, 1);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public interface OnAlarmLogClickListener {
        void onAlarmItemClick(MessageBean msgBean, int position, int seeType);
    }

    static class LogViewHolder extends RecyclerView.ViewHolder {
        TextView date_tv, name_tv, time_tv;
        ImageView thumb_iv;
        Button play_btn;

        LogViewHolder(View view) {
            super(view);
            date_tv = (TextView) view.findViewById(R.id.date_tv);
            name_tv = (TextView) view.findViewById(R.id.name_tv);
            time_tv = (TextView) view.findViewById(R.id.time_tv);
            thumb_iv = (ImageView) view.findViewById(R.id.thumb_iv);
            play_btn = (Button) view.findViewById(R.id.play_btn);
        }
    }
}
