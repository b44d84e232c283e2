/*
 * Binds Alarm433Model items to RecyclerView rows, using the same row layout as the list-view
 * adapter. Each row shows the type icon, the type label, the audio state and whether the preset
 * button is visible. onCreateViewHolder inflates a row and finds its children once;
 * onBindViewHolder redraws them from the model at the given position and attaches listeners
 * holding that model. Clicks on the preset, audio and delete buttons go by view id to the
 * Alarm433ClickListener, which may be null.
 */
package com.camera.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bluecam.R;
import com.camera.bean.Alarm433Model;
import com.camera.bean.Contants;

import java.util.List;

public class Alarm433DeviceListAdapter1 extends RecyclerView.Adapter<Alarm433DeviceListAdapter1.Alarm433ViewHolder> {

  private Context mContext;
  private List<Alarm433Model> mDatas;
  private LayoutInflater inflater;
  private Alarm433ClickListener alarm433ClickListener;

  public Alarm433DeviceListAdapter1(Context context, List<Alarm433Model> datas, Alarm433ClickListener alarm433ClickListener) {
    this.mContext = context;
    this.mDatas = datas;
    this.alarm433ClickListener = alarm433ClickListener;
    this.inflater = LayoutInflater.from(mContext);
  }

  @Override
  public Alarm433ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
    // Passing the parent with attachToRoot false gives the row layout params from the RecyclerView
    // while leaving attachment to the RecyclerView itself.
    View view = inflater.inflate(R.layout.alarm433_device_list_item, viewGroup, false);
    Alarm433ViewHolder viewHolder = new Alarm433ViewHolder(view);
    return viewHolder;
  }

  @Override
  public void onBindViewHolder(final Alarm433ViewHolder viewHolder, final int position) {
    // Binding is skipped entirely when the list is empty. With a non-empty list, the position must
    // still lie within its size.
    if (mDatas.size() != 0) {
      Alarm433Model model = mDatas.get(position);
      int type_id = Contants.getAlarm433Type(model.getAlarm433Type());
      viewHolder.type_view.setImageResource(type_id);
      // The label always comes from the type, so any custom name on the model is not shown in this
      // adapter.
      String lable = Contants.getAlarm433TypeLable(mContext, model.getAlarm433Type());
      // Types 81 and 82 hide only the preset button. All other types show it again, undoing a hide
      // left on a recycled holder.
      if (model.getAlarm433Type() == 81) {
        viewHolder.preset_btn.setVisibility(View.GONE);
      } else if (model.getAlarm433Type() == 82) {
        viewHolder.preset_btn.setVisibility(View.GONE);
      } else {
        viewHolder.preset_btn.setVisibility(View.VISIBLE);
      }
      // Audio counts as on only when the flag equals 1; any other value shows the closed icon.
      if (model.getAlarm_audio() == 1) {
        viewHolder.audio_btn.setImageResource(R.mipmap.db_audio_open_pressed);
      } else {
        viewHolder.audio_btn.setImageResource(R.mipmap.db_audio_close_normal);
      }
      viewHolder.name_txt.setText(lable);

      // Fresh listeners on each bind keep every click tied to the model now in this holder.
      viewHolder.preset_btn.setOnClickListener(new PresetListener(model));
      viewHolder.audio_btn.setOnClickListener(new PresetListener(model));
      viewHolder.del_btn.setOnClickListener(new PresetListener(model));
    }
  }

  @Override
  public int getItemCount() {
    // Reads the list's size on each call, so the count follows changes made to the shared list.
    return mDatas.size();
  }

  private class PresetListener implements View.OnClickListener {

    private Alarm433Model model;
    private int position;

    public PresetListener(Alarm433Model model) {
      this.model = model;
    }

    /**
     * The clicked view's id picks the callback; ids other than the three buttons are ignored.
     */
    @Override
    public void onClick(View v) {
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
      }
    }
  }


  public interface Alarm433ClickListener {
    void onPresetClick(Alarm433Model model);

    void onAudioClick(Alarm433Model model);

    void onDelClick(Alarm433Model model);
  }


  class Alarm433ViewHolder extends RecyclerView.ViewHolder {

    TextView name_txt;
    ImageView type_view;
    ImageView preset_btn;
    ImageView audio_btn;
    ImageView del_btn;

    public Alarm433ViewHolder(View view) {
      super(view);
      this.name_txt = (TextView) view.findViewById(R.id.name_txt);
      this.type_view = (ImageView) view.findViewById(R.id.type_view);
      this.preset_btn = (ImageView) view.findViewById(R.id.preset_btn);
      this.audio_btn = (ImageView) view.findViewById(R.id.audio_btn);
      this.del_btn = (ImageView) view.findViewById(R.id.del_btn);
    }
  }
}
