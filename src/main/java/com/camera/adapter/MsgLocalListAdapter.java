/*
 * Binds message records to rows and runs a delete mode: a long press on any row makes every row
 * show its checkbox, after which taps toggle a record's selection instead of opening it. Selection
 * lives on each MessageBean, so it survives scrolling and rebinds, and setDelete rebinds all rows
 * to show or hide the checkboxes. Outside delete mode, taps go to
 * OnLocalClickListener.onItemClick.
 */
package com.camera.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bluecam.R;
import com.bluenet.camManager.MessageBean;
import com.camera.utils.FileHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 *@描述：消息列表（本地录像、照片、报警）：每天第一条显示日期；长按进入删除模式，点击选中
 */
public class MsgLocalListAdapter extends RecyclerView.Adapter<MsgLocalListAdapter.MsgViewHolder> {

    private final Context mContext;
    private final List<MessageBean> mDatas;
    private final OnLocalClickListener onLocalClickListener;
    /**
     * False until a long press; setDelete(false) returns rows to normal opening.
     */
    private boolean isDelete = false;
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    public MsgLocalListAdapter(Context context, List<MessageBean> datas, OnLocalClickListener onLocalClickListener) {
        this.mContext = context;
        this.mDatas = datas;
        this.onLocalClickListener = onLocalClickListener;
    }

    public void setDelete(boolean isDelete) {
        this.isDelete = isDelete;
        notifyDataSetChanged();
    }

    @Override
    public MsgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MsgViewHolder(LayoutInflater.from(mContext).inflate(R.layout.msg_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final MsgViewHolder holder, final int position) {
        final MessageBean bean = mDatas.get(position);
        holder.date_tv.setVisibility(bean.getDate() == null ? View.GONE : View.VISIBLE);
        // When getDate is null the header is hidden, so only rows whose date was filled in show
        // one.
        holder.date_tv.setText(bean.getDate());
        holder.name_tv.setText(bean.getMessage());
        holder.time_tv.setText(timeFormat.format(new Date(bean.getTime())));
        // Only paths ending in .jpg are decoded; other files, and pictures that fail to decode,
        // show the default icon.
        Bitmap bitmap = bean.getLocalPath() != null && bean.getLocalPath().endsWith(".jpg")
                ? FileHelper.decodeImage(bean.getLocalPath()) : null;
        if (bitmap != null) {
            holder.thumb_iv.setImageBitmap(bitmap);
        } else {
            holder.thumb_iv.setImageResource(R.mipmap.msg_local_normal);
        }
        // The checkbox state comes from the bean, so a recycled row shows the right selection.
        holder.select_cb.setVisibility(isDelete ? View.VISIBLE : View.GONE);
        holder.select_cb.setChecked(bean.isSelected());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDelete) {
                    bean.setSelected(!bean.isSelected());
                    // The checkbox is set directly instead of rebinding the whole list.
                    holder.select_cb.setChecked(bean.isSelected());
                } else {
                    onLocalClickListener.onItemClick(bean, position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Enters delete mode even when it is already on, then reports the pressed record.
                setDelete(true);
                onLocalClickListener.onLongClick(bean, position);
                // true consumes the long press so the click listener does not also fire.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public interface OnLocalClickListener {
        void onItemClick(MessageBean msgBean, int position);

        void onLongClick(MessageBean msgBean, int position);
    }

    static class MsgViewHolder extends RecyclerView.ViewHolder {
        TextView date_tv, name_tv, time_tv;
        ImageView thumb_iv;
        CheckBox select_cb;

        MsgViewHolder(View view) {
            super(view);
            date_tv = (TextView) view.findViewById(R.id.date_tv);
            name_tv = (TextView) view.findViewById(R.id.name_tv);
            time_tv = (TextView) view.findViewById(R.id.time_tv);
            thumb_iv = (ImageView) view.findViewById(R.id.thumb_iv);
            select_cb = (CheckBox) view.findViewById(R.id.select_cb);
            // Not clickable, so taps reach the row's click listener, which does the toggling.
            select_cb.setClickable(false);
        }
    }
}
