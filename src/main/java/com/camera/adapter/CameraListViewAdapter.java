/*
 * Fills a ListView with BCamera rows that show the device name, an online status string and a
 * snapshot loaded by device ID. getView reuses recycled rows through the holder stored in the view
 * tag. Each bind sets a fresh listener on the snapshot that reports the camera and its position to
 * the OnItemClickListener.
 */
package com.camera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bluecam.R;
import com.bluenet.camManager.BCamera;
import com.camera.bean.Contants;
import com.camera.utils.ImageLoader;

import java.util.List;

public class CameraListViewAdapter extends ArrayAdapter<BCamera> {

  private Context mContext;
  private LayoutInflater inflater;

  private ImageLoader imageLoader;

  private OnItemClickListener onItemClickListener;

  public CameraListViewAdapter(Context context, List<BCamera> cameras, OnItemClickListener onItemClickListener) {
    super(context, 0, cameras);
    this.mContext = context;
    inflater = LayoutInflater.from(context);
    imageLoader = ImageLoader.getInstance();
    this.onItemClickListener = onItemClickListener;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    DeviceViewHolder holder;
    // Without a recycled row, the layout is inflated and its three children are kept in the tag
    // for later reuse.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.camera_play_list_item, null);
      holder = new DeviceViewHolder(convertView);
      convertView.setTag(holder);
    } else {
      holder = (DeviceViewHolder) convertView.getTag();
    }
    BCamera camera = getItem(position);
    // This raw numeric status is replaced by the readable Contants string set just before
    // returning, so the row ends up showing that text.
    holder.status_txt.setText(camera.getStatus() + "");
    holder.device_name_txt.setText(camera.getCameraBean().getDevName());
    // 加载缩略图
    imageLoader.loadImage(camera.getCameraBean().getDevID(), holder.snapshot_view);
    // The image load result is not checked here, so no placeholder is toggled. The snapshot tap
    // gets a listener carrying this camera and position.
    holder.snapshot_view.setOnClickListener(new OnItemListener(camera, position));
    holder.status_txt.setText(Contants.getOnlineStatusString(camera.getStatus(), mContext));
    return convertView;
  }

  class DeviceViewHolder {
    public FrameLayout snapshot_view;
    public TextView status_txt;
    public TextView device_name_txt;

    public DeviceViewHolder(View view) {
      this.snapshot_view = (FrameLayout) view.findViewById(R.id.snapshot_view);
      this.status_txt = (TextView) view.findViewById(R.id.status_item);
      this.device_name_txt = (TextView) view.findViewById(R.id.device_name_txt);
    }
  }

  /**
   * Calls onItemClickListener directly, so the adapter needs a non-null listener from its
   * constructor before any snapshot is tapped.
   */
  private class OnItemListener implements View.OnClickListener {
    BCamera camera;
    int position;

    public OnItemListener(BCamera camera,int position) {
      this.camera = camera;
      this.position = position;
    }

    @Override
    public void onClick(View v) {
      onItemClickListener.onItemClick(camera, position);
    }
  }

  public interface OnItemClickListener {
    void onItemClick(BCamera camera, int position);
  }
}
