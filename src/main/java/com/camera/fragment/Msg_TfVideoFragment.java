/*
 * Lists the recordings on the camera's TF card for a chosen day and lets the user play one or
 * download one to the phone, with cancel. Picking a date in the calendar, or opening the screen on
 * today's date, asks the presenter for that day. The answer arrives through loadDataComplete and
 * replaces msgList on the UI thread. A download marks its row in downloadPosition and sets the
 * static isDownLoading flag, which blocks date changes, the back button and other downloads, while
 * progress and completion callbacks redraw that row. Tapping the same row's button again cancels
 * the download.
 */
package com.camera.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bluecam.R;
import com.bluenet.camManager.MessageBean;
import com.camera.activity.PlayRecordDialogActivity;
import com.camera.component.HeaderBar;
import com.camera.component.TFCalendarLayout;
import com.camera.presenter.CameraMsgPresenter;
import com.camera.view.ICameraMsgView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * TF卡录像：按日期列出，播放，下载到手机（可取消）
 */
public class Msg_TfVideoFragment extends MvpBaseFragment<ICameraMsgView, CameraMsgPresenter>
        implements ICameraMsgView, TFCalendarLayout.OnSelectedDateListener {

    /**
     * 下载中（MsgActivity 下载时屏蔽按键）
     */
    public static boolean isDownLoading = false;

    private String camID;
    private View no_data_view, loading_view;
    private RecyclerView tf_video_list;
    private List<MessageBean> msgList = new ArrayList<>();
    private TfVideoAdapter adapter;
    /**
     * Adapter row of the running download, or -1 when none; the adapter shows progress and a
     * cancel label only on this row.
     */
    private int downloadPosition = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        camID = getArguments().getString("fragment_param");
        mPresenter.initCameraMsgPresenter(camID);
    }

    @Override
    protected CameraMsgPresenter createPresenter() {
        return new CameraMsgPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.msg_tf_screen, container, false);
        header_bar = (HeaderBar) view.findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.msg_tf_title));
        header_bar.setClickListener(new HeaderBar.OnHeaderBarClickListener() {
            @Override
            public void back() {
                // Back is ignored while a download runs.
                if (!isDownLoading) {
                    ((Activity) context).finish();
                }
            }
        });
        ((TFCalendarLayout) view.findViewById(R.id.tf_calendar_ly)).setOnSelectedDateListener(this);
        no_data_view = view.findViewById(R.id.no_data_view);
        loading_view = view.findViewById(R.id.loading_view);
        tf_video_list = (RecyclerView) view.findViewById(R.id.tf_video_list);
        tf_video_list.setLayoutManager(new LinearLayoutManager(context));
        adapter = new TfVideoAdapter();
        tf_video_list.setAdapter(adapter);
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so one is added: in March it returns 2 and the presenter
        // gets 3.
        onSelectedDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        return view;
    }

    @Override
    public void onSelectedDate(int year, int month, int day) {
        // No new date is loaded while downloading, so the list and downloadPosition keep pointing
        // at the same rows.
        if (isDownLoading) {
            return;
        }
        // The loading view stays up until loadDataComplete hides it.
        loading_view.setVisibility(View.VISIBLE);
        no_data_view.setVisibility(View.GONE);
        mPresenter.loadTfVideo(year, month, day);
    }

    @Override
    public void loadDataComplete(final List<MessageBean> listData, int index) {
        if (index == 4) {
            // Copied on the calling thread before posting, so the UI thread works on a snapshot of
            // what the presenter passed in.
            final List<MessageBean> list = new ArrayList<>(listData);
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    msgList.clear();
                    msgList.addAll(list);
                    adapter.notifyDataSetChanged();
                    loading_view.setVisibility(View.GONE);
                    no_data_view.setVisibility(msgList.size() > 0 ? View.GONE : View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void downLoadPosUpdate(int pos, final int position) {
        // pos is not used here; the row reads its progress from its MessageBean when it is
        // rebound.
        refreshRow(position);
    }

    @Override
    public void downLoadComplete(final int position) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing the marker before redrawing drops the progress text and restores the
                // download label on that row.
                downloadPosition = -1;
                adapter.notifyItemChanged(position);
                Toast.makeText(context, R.string.msg_tf_downloaded, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void refreshRow(final int position) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyItemChanged(position);
            }
        });
    }

    @Override
    public void loadAlarmImgComplete(MessageBean bean) {
    }

    private void onDownloadClick(MessageBean bean, int position) {
        // Starts a download only when none is running; while one runs, only the same row's button
        // does anything, and that cancels it.
        if (!isDownLoading) {
            isDownLoading = true;
            downloadPosition = position;
            mPresenter.downloadTfFile(bean, position);
            // The flag is checked again right after the call: if it is already false, the row
            // marker is cleared and a failure toast is shown.
            if (!isDownLoading) {
                downloadPosition = -1;
                Toast.makeText(context, R.string.msg_tf_download_fail, Toast.LENGTH_SHORT).show();
            }
        } else if (downloadPosition == position) {
            mPresenter.cancelDownload();
            isDownLoading = false;
            downloadPosition = -1;
        }
        // Redraws the row in every case so its label and progress match the new state.
        adapter.notifyItemChanged(position);
    }

    class TfVideoAdapter extends RecyclerView.Adapter<TfVideoAdapter.Holder> {
        /**
         * Formats each recording's time from getTime, which Date reads as milliseconds; it is used
         * only while binding rows.
         */
        private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(context).inflate(R.layout.msg_tf_video_item, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, final int position) {
            final MessageBean bean = msgList.get(position);
            holder.time_tv.setText(format.format(new Date(bean.getTime())) + "  " + bean.getTfPath());
            boolean downloading = position == downloadPosition;
            // Progress is pos * 100 / size in long arithmetic, with size raised to at least 1 so a
            // zero size cannot divide by zero: pos 512000 of 2048000 shows 25%.
            holder.progress_tv.setText(downloading ? bean.getPos() * 100L / Math.max(1, bean.getVideoSize()) + "%" : "");
            holder.download_btn.setText(downloading ? R.string.dialog_cancle_lable : R.string.msg_tf_download);
            holder.play_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PlayRecordDialogActivity.class);
                    // The player gets the camera id, the file's path on the card and its size.
                    intent.putExtra("camID", camID);
                    intent.putExtra("fileName", bean.getTfPath());
                    intent.putExtra("recordSize", bean.getVideoSize());
                    context.startActivity(intent);
                }
            });
            holder.download_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the bound position, which is the same row index that downloadPosition
                    // holds.
                    onDownloadClick(bean, position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return msgList.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            TextView time_tv, progress_tv;
            Button play_btn, download_btn;

            Holder(View view) {
                super(view);
                time_tv = (TextView) view.findViewById(R.id.time_tv);
                progress_tv = (TextView) view.findViewById(R.id.progress_tv);
                play_btn = (Button) view.findViewById(R.id.play_btn);
                download_btn = (Button) view.findViewById(R.id.download_btn);
            }
        }
    }
}
