/*
 * Binds BCamera entries to RecyclerView cards that show the device name, online status text and
 * dot, a snapshot loaded by ImageLoader, the device-type icon, a password notice and a row of
 * action buttons. onBindViewHolder decides visibility in stages: first the status value, then
 * whether the snapshot loaded, then the password checks, and last the device type and admin-user
 * test for the arming and 433 buttons. Later stages overwrite earlier ones. Every clickable child
 * gets a listener holding its camera. OnFunClickListener dispatches by view id to the single
 * OnItemClickListener, while a tap on the snapshot goes through OnItemListener together with the
 * row position.
 */
package com.camera.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bluecam.R;
import com.bluenet.camManager.BCamera;
import com.camera.bean.Contants;
import com.camera.utils.CommonUtils;
import com.camera.utils.ImageLoader;

import java.util.List;

public class CameraListAdapter extends RecyclerView.Adapter<CameraListAdapter.DeviceViewHolder> {

  private Context mContext;
  private List<BCamera> mDatas;
  private LayoutInflater inflater;
  private OnItemClickListener onItemClickListener;
  /**
   * A single shared ImageLoader instance fills each card's snapshot, keyed by device ID.
   */
  private ImageLoader imageLoader;

  public CameraListAdapter(Context context, List<BCamera> datas, OnItemClickListener onItemClickListener) {
    this.mContext = context;
    this.mDatas = datas;
    this.onItemClickListener = onItemClickListener;
    this.inflater = LayoutInflater.from(mContext);
    imageLoader = ImageLoader.getInstance();
  }

  @Override
  public DeviceViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
    View view = inflater.inflate(R.layout.main_camera_list_item, viewGroup, false);
    DeviceViewHolder viewHolder = new DeviceViewHolder(view);
    return viewHolder;
  }

  @Override
  public void onBindViewHolder(final DeviceViewHolder deviceViewHolder, final int position) {
    BCamera camera = mDatas.get(position);
    // An empty or null device name shows the fixed text IPCAM.
    if (TextUtils.isEmpty(camera.getCameraBean().getDevName())) {
      deviceViewHolder.device_name_txt.setText("IPCAM");
    } else {
      deviceViewHolder.device_name_txt.setText(camera.getCameraBean().getDevName());
    }
    // The position captured here is the one at bind time and is passed back unchanged on click.
    deviceViewHolder.snapshot_view.setOnClickListener(new OnItemListener(camera, position));
    deviceViewHolder.status_txt.setText(Contants.getOnlineStatusString(camera.getStatus(), mContext));
    // Status 100 gets the red dot, hides the snapshot background and shows the password view.
    // Within it, only a camera whose username equals its admin user keeps the settings, message
    // and password views, and only device type 1 adds the arming and 433 buttons. Any other status
    // gets the gray dot, with settings and message shown and the password view hidden.
    if (camera.getStatus() == 100) {
      deviceViewHolder.online_status_point.setImageResource(R.drawable.online_status_point_red);
      deviceViewHolder.snapshot_bg.setVisibility(View.GONE);
      deviceViewHolder.week_pwd_view.setVisibility(View.VISIBLE);
      if (camera.getCameraBean().getUsername().equals(camera.getAdminUser())) {
        deviceViewHolder.setting_btn.setVisibility(View.VISIBLE);
        deviceViewHolder.msg_btn.setVisibility(View.VISIBLE);
        deviceViewHolder.week_pwd_view.setVisibility(View.VISIBLE);
        if (camera.getCameraBean().getDeviceType() == 1) {
          deviceViewHolder.bf_btn.setVisibility(View.VISIBLE);
          deviceViewHolder.alarm_433_btn.setVisibility(View.VISIBLE);
          // Zone arming equal to 0 gets one arming icon; any other value gets the other.
          if (camera.getZone_arming() == 0) {
            deviceViewHolder.bf_btn.setImageResource(R.mipmap.alarm433_type_cf);
          } else {
            deviceViewHolder.bf_btn.setImageResource(R.mipmap.alarm433_type_bf);
          }
        } else {
          deviceViewHolder.bf_btn.setVisibility(View.GONE);
          deviceViewHolder.alarm_433_btn.setVisibility(View.GONE);
        }
      } else {
        deviceViewHolder.setting_btn.setVisibility(View.GONE);
        deviceViewHolder.msg_btn.setVisibility(View.GONE);
        deviceViewHolder.bf_btn.setVisibility(View.GONE);
        deviceViewHolder.alarm_433_btn.setVisibility(View.GONE);
        deviceViewHolder.week_pwd_view.setVisibility(View.GONE);
      }
    } else {
      deviceViewHolder.online_status_point.setImageResource(R.drawable.online_status_point_gray);
      deviceViewHolder.snapshot_bg.setVisibility(View.VISIBLE);
      deviceViewHolder.setting_btn.setVisibility(View.VISIBLE);
      deviceViewHolder.msg_btn.setVisibility(View.VISIBLE);
      deviceViewHolder.week_pwd_view.setVisibility(View.GONE);
    }
    // 加载缩略图
    boolean load = imageLoader.loadImage(camera.getCameraBean().getDevID(), deviceViewHolder.snapshot_view);
    // The load result decides the snapshot background and overrides what the status branch set: a
    // failed load shows it, a successful one hides it.
    if (!load) {
      deviceViewHolder.snapshot_bg.setVisibility(View.VISIBLE);
    } else {
      deviceViewHolder.snapshot_bg.setVisibility(View.GONE);
    }
    // Checks run in order and the first match sets the notice text. They are: an empty password,
    // then a password accepted by CommonUtils.isNumeric or isChar (both give the same text), then
    // a username equal to admin ignoring case. Only when none match is the password view hidden. A
    // match leaves its visibility as the status branch set it, so for a status other than 100 it
    // stays hidden.
    if (TextUtils.isEmpty(camera.getCameraBean().getPassword())) {
      deviceViewHolder.pwd_week_item.setText(mContext.getResources().getString(R.string.pwd_empty_toast));
    } else if (CommonUtils.isNumeric(camera.getCameraBean().getPassword())) {
      deviceViewHolder.pwd_week_item.setText(mContext.getResources().getString(R.string.pwd_empty_toast1));
    } else if (CommonUtils.isChar(camera.getCameraBean().getPassword())) {
      deviceViewHolder.pwd_week_item.setText(mContext.getResources().getString(R.string.pwd_empty_toast1));
    } else if (camera.getCameraBean().getUsername().toLowerCase().equals("admin")) {
      deviceViewHolder.pwd_week_item.setText(mContext.getResources().getString(R.string.pwd_empty_toast2));
    } else {
      deviceViewHolder.week_pwd_view.setVisibility(View.GONE);
    }
    int type_id = Contants.getCameraType(camera.getCameraBean().getDeviceType());
    deviceViewHolder.cam_type_iv.setImageResource(type_id);

    // Every bind attaches new listeners to all action views, including hidden ones, so each click
    // carries the camera shown now.
    deviceViewHolder.week_pwd_view.setOnClickListener(new OnFunClickListener(camera));
    deviceViewHolder.bf_btn.setOnClickListener(new OnFunClickListener(camera));
    deviceViewHolder.msg_btn.setOnClickListener(new OnFunClickListener(camera));
    deviceViewHolder.setting_btn.setOnClickListener(new OnFunClickListener(camera));
    deviceViewHolder.delete_btn.setOnClickListener(new OnFunClickListener(camera));
    deviceViewHolder.err_userpwd_view.setOnClickListener(new OnFunClickListener(camera));
    deviceViewHolder.device_name_txt.setOnClickListener(new OnFunClickListener(camera));
    deviceViewHolder.cam_type_iv.setOnClickListener(new OnFunClickListener(camera));
    deviceViewHolder.alarm_433_btn.setOnClickListener(new OnFunClickListener(camera));
    deviceViewHolder.qrcode_share_btn.setOnClickListener(new OnFunClickListener(camera));

    // This block repeats the arming and 433 visibility for every status, not only status 100, so
    // it has the final say on both buttons. For example, a type 1 camera whose status is not 100
    // and whose username equals its admin user still shows both buttons with the zone-arming icon.
    if (camera.getCameraBean().getDeviceType() == 1) {
      if (camera.getCameraBean().getUsername().equals(camera.getAdminUser())) {
        deviceViewHolder.bf_btn.setVisibility(View.VISIBLE);
        deviceViewHolder.alarm_433_btn.setVisibility(View.VISIBLE);
        if (camera.getZone_arming() == 0) {
          deviceViewHolder.bf_btn.setImageResource(R.mipmap.alarm433_type_cf);
        } else {
          deviceViewHolder.bf_btn.setImageResource(R.mipmap.alarm433_type_bf);
        }
      } else {
        deviceViewHolder.bf_btn.setVisibility(View.GONE);
        deviceViewHolder.alarm_433_btn.setVisibility(View.GONE);
      }
    } else {
      deviceViewHolder.bf_btn.setVisibility(View.GONE);
      deviceViewHolder.alarm_433_btn.setVisibility(View.GONE);
    }
  }

  @Override
  public int getItemCount() {
    return mDatas.size();
  }

  /**
   * Callbacks for each card action. onErrUserPwdClick is also used for taps on the device name and
   * the type icon.
   */
  public interface OnItemClickListener {
    void onItemClick(BCamera camera, int position);

    void onPasswdClick(BCamera camera);

    void onAlarm433Click(BCamera camera);

    void onBfClick(BCamera camera);

    void onMsgClick(BCamera camera);

    void onSettingClick(BCamera camera);

    void onDeleteClick(BCamera camera);

    void onErrUserPwdClick(BCamera camera);

    void onShareQrCode(BCamera camera);
  }

  /**
   * Handles snapshot taps. Because it calls onItemClickListener directly, the adapter must be
   * given a non-null listener before a snapshot is tapped.
   */
  private class OnItemListener implements View.OnClickListener {

    BCamera camera;
    int position;

    public OnItemListener(BCamera camera, int position) {
      this.camera = camera;
      this.position = position;
    }

    @Override
    public void onClick(View v) {
      onItemClickListener.onItemClick(camera, position);
    }
  }

  /**
   * Holds each card's child views, looked up once when the card is inflated.
   */
  class DeviceViewHolder extends RecyclerView.ViewHolder {
    FrameLayout snapshot_view;

    TextView status_txt;

    TextView device_name_txt;

    ImageView online_status_point;

    ImageView snapshot_bg;
    ImageView alarm_433_btn;

    ImageView bf_btn;  //布防按钮
    ImageView msg_btn;  //消息按钮
    ImageView setting_btn;  //设置按钮
    ImageView delete_btn;  //删除按钮

    LinearLayout err_userpwd_view;
    View week_pwd_view;

    TextView pwd_week_item;

    ImageView cam_type_iv;

    View qrcode_share_btn;//二维码分享按钮

    public DeviceViewHolder(View view) {
      super(view);
      this.snapshot_view = (FrameLayout) view.findViewById(R.id.snapshot_view);
      this.status_txt = (TextView) view.findViewById(R.id.status_item);
      this.device_name_txt = (TextView) view.findViewById(R.id.device_name_txt);
      this.online_status_point = (ImageView) view.findViewById(R.id.online_status_point);

      this.snapshot_bg = (ImageView) view.findViewById(R.id.snapshot_bg);
      this.alarm_433_btn = (ImageView) view.findViewById(R.id.alarm_433_btn);

      this.bf_btn = (ImageView) view.findViewById(R.id.bf_btn);
      this.msg_btn = (ImageView) view.findViewById(R.id.msg_btn);
      this.setting_btn = (ImageView) view.findViewById(R.id.setting_btn);
      this.delete_btn = (ImageView) view.findViewById(R.id.delete_btn);

      this.err_userpwd_view = (LinearLayout) view.findViewById(R.id.err_userpwd_view);
      this.week_pwd_view = view.findViewById(R.id.week_pwd_view);
      this.pwd_week_item = (TextView) view.findViewById(R.id.pwd_week_item);
      this.cam_type_iv = (ImageView) view.findViewById(R.id.cam_type_iv);

      this.qrcode_share_btn = view.findViewById(R.id.qrcode_share_btn);
    }
  }

  public class OnFunClickListener implements View.OnClickListener {
    private BCamera camera;

    public OnFunClickListener(BCamera camera) {
      this.camera = camera;
    }

    @Override
    public void onClick(View v) {
      int click_id = v.getId();
      // With no listener set, every click routed here is ignored.
      if (onItemClickListener != null) {
        if (click_id == R.id.week_pwd_view) {
          onItemClickListener.onPasswdClick(camera);
        } else if (click_id == R.id.alarm_433_btn) {
          onItemClickListener.onAlarm433Click(camera);
        } else if (click_id == R.id.bf_btn) {
          onItemClickListener.onBfClick(camera);
        } else if (click_id == R.id.msg_btn) {
          onItemClickListener.onMsgClick(camera);
        } else if (click_id == R.id.setting_btn) {
          onItemClickListener.onSettingClick(camera);
        } else if (click_id == R.id.delete_btn) {
          onItemClickListener.onDeleteClick(camera);
        } else if (click_id == R.id.err_userpwd_view) {
          // The error view reports a tap only when the camera's status is 1; every other status
          // ignores it.
          if (camera.getStatus() == 1) {
            onItemClickListener.onErrUserPwdClick(camera);
          }
        } else if (click_id == R.id.device_name_txt) {
          onItemClickListener.onErrUserPwdClick(camera);
        } else if (click_id == R.id.cam_type_iv) {
          onItemClickListener.onErrUserPwdClick(camera);
        } else if (click_id == R.id.qrcode_share_btn) {
          onItemClickListener.onShareQrCode(camera);
        }
      }
    }
  }
}
