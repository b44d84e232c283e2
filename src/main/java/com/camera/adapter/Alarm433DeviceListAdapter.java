/*
 * Fills a ListView row for each Alarm433Model held by the ArrayAdapter. Each row shows an icon and
 * a label for the model's type, plus icons for its audio, preset and alarm-switch flags. getView
 * reuses recycled rows through the view holder kept in the row's tag, redraws every widget from
 * the current model, and attaches fresh click listeners that carry that model. Clicks on the four
 * buttons are routed by view id to the Alarm433ClickListener given at construction, which may be
 * null.
 */
package com.camera.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bluecam.R;
import com.camera.bean.Alarm433Model;
import com.camera.bean.Contants;

import java.util.List;

public class Alarm433DeviceListAdapter extends ArrayAdapter<Alarm433Model> {

  private Context mContext;
  private List<Alarm433Model> mDatas;
  private LayoutInflater inflater;
  private Alarm433ClickListener alarm433ClickListener;

  public Alarm433DeviceListAdapter(Context context, List<Alarm433Model> datas, Alarm433ClickListener alarm433ClickListener) {
    super(context, 0, datas);
    this.mContext = context;
    this.mDatas = datas;
    this.alarm433ClickListener = alarm433ClickListener;
    this.inflater = LayoutInflater.from(mContext);
  }

  @Override
  public
  @NonNull
  View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
    Alarm433ViewHolder viewHolder;
    // A null convertView means no recycled row is available. The layout is then inflated and its
    // children are looked up once and kept in the tag, so later binds of this row skip the search.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.alarm433_device_list_item, null);
      viewHolder = new Alarm433ViewHolder(convertView);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (Alarm433ViewHolder) convertView.getTag();
    }
    // The model comes from the list passed to super, so the row always reflects that list's
    // current contents at this position.
    Alarm433Model model = getItem(position);
    int type_id = Contants.getAlarm433Type(model.getAlarm433Type());
    viewHolder.type_view.setImageResource(type_id);
    String lable;
    // A custom name takes priority; an empty or null name falls back to the label for the numeric
    // type.
    if (TextUtils.isEmpty(model.getAlarm433name())) {
      lable = Contants.getAlarm433TypeLable(mContext, model.getAlarm433Type());
    } else {
      lable = model.getAlarm433name();
    }
    // Types 81 and 82 hide both the preset and alarm-switch buttons. Every other type shows them
    // again, which is needed because a recycled row may still have them hidden from an earlier
    // bind.
    if (model.getAlarm433Type() == 81 || model.getAlarm433Type() == 82) {
      viewHolder.preset_btn.setVisibility(View.GONE);
      viewHolder.alarmswitch_btn.setVisibility(View.GONE);
    } else {
      viewHolder.preset_btn.setVisibility(View.VISIBLE);
      viewHolder.alarmswitch_btn.setVisibility(View.VISIBLE);
    }
    // Each flag counts as on only when it equals 1; any other value, such as 0 or 2, shows the off
    // icon.
    if (model.getAlarm_audio() == 1) {
      viewHolder.audio_btn.setImageResource(R.mipmap.alarm433_audio_open);
    } else {
      viewHolder.audio_btn.setImageResource(R.mipmap.alarm433_audio_close);
    }
    if (model.getPtz() == 1) {
      viewHolder.preset_btn.setImageResource(R.mipmap.alarm433_preset_iocn);
    } else {
      viewHolder.preset_btn.setImageResource(R.mipmap.alarm433_preset_gray_iocn);
    }
    if (model.getAlarmswitch() == 1) {
      viewHolder.alarmswitch_btn.setImageResource(R.mipmap.checkbox_on);
    } else {
      viewHolder.alarmswitch_btn.setImageResource(R.mipmap.checkbox_off);
    }
    viewHolder.name_txt.setText(lable);

    // New listeners are made on every bind so that a recycled row reports the model it shows now,
    // not the one it held before.
    viewHolder.preset_btn.setOnClickListener(new PresetListener(model));
    viewHolder.audio_btn.setOnClickListener(new PresetListener(model));
    viewHolder.del_btn.setOnClickListener(new PresetListener(model));
    viewHolder.alarmswitch_btn.setOnClickListener(new PresetListener(model));

    return convertView;
  }

  private class PresetListener implements View.OnClickListener {

    private Alarm433Model model;
    private int position;

    public PresetListener(Alarm433Model model) {
      this.model = model;
    }

    @Override
    public void onClick(View v) {
      // One listener class serves all four buttons. The clicked view's id picks the callback, and
      // an id that matches none of them does nothing.
      int viewId = v.getId();
      if (viewId == R.id.preset_btn) {
        if (alarm433ClickListener != null)
          alarm433ClickListener.onPresetClick(model);
      } else if (viewId == R.id.audio_btn) {
        if (alarm433ClickListener != null)
          alarm433ClickListener.onAudioClick(model);
      } else if (viewId == R.id.del_btn) {
        if (alarm433ClickListener != null)
          alarm433ClickListener.onDelClick(model);
      } else if (viewId == R.id.alarmswitch_btn) {
        if (alarm433ClickListener != null)
          alarm433ClickListener.onAlarmSwitchClick(model);
      }
    }
  }


  public interface Alarm433ClickListener {
    void onPresetClick(Alarm433Model model);

    void onAudioClick(Alarm433Model model);

    void onDelClick(Alarm433Model model);

    void onAlarmSwitchClick(Alarm433Model model);
  }

  /**
   * Holds one row's child views, found once when the row is inflated and reused on every later
   * bind.
   */
  class Alarm433ViewHolder {

    TextView name_txt;
    ImageView type_view;
    ImageView preset_btn;
    ImageView audio_btn;
    ImageView del_btn;
    ImageView alarmswitch_btn;

    public Alarm433ViewHolder(View view) {
      this.name_txt = (TextView) view.findViewById(R.id.name_txt);
      this.type_view = (ImageView) view.findViewById(R.id.type_view);
      this.preset_btn = (ImageView) view.findViewById(R.id.preset_btn);
      this.audio_btn = (ImageView) view.findViewById(R.id.audio_btn);
      this.del_btn = (ImageView) view.findViewById(R.id.del_btn);
      this.alarmswitch_btn = (ImageView) view.findViewById(R.id.alarmswitch_btn);
    }
  }
}
