/*
 * Hosts four message tabs for one camera (alarm, picture, local video and TF card video) in the
 * R.id.content container, switched by the four tab layouts. Each tab's fragment is created on its
 * first selection with a bundle carrying the camera ID. Later selections hide all other fragments
 * and show the chosen one, so fragments keep their state between switches. The back key is shared
 * with the fragments through static flags: during a TF download every key is swallowed, and in
 * delete mode back goes to the fragments instead of closing the screen.
 */
package com.camera.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bluecam.R;
import com.bluenet.util.LogUtil;
import com.camera.fragment.Msg_AlarmFragment;
import com.camera.fragment.Msg_LocalFragment;
import com.camera.fragment.Msg_PictureFragment;
import com.camera.fragment.Msg_TfVideoFragment;
import com.camera.fragment.MvpBaseFragment;

/**
 *@描述：消息页面 (包括报警，监测照片，本地录像，TF卡录像)
 *          TODO 没写P层
 */
public class MsgActivity extends FragmentActivity implements View.OnClickListener {


    /**
     * 报警布局
     */
    private View alarm_layout;

    /**
     * 照片布局
     */
    private View picture_layout;
    /**
     * 本地录像布局
     */
    private View local_video_layout;
    /**
     * TF卡录像布局
     */
    private View tf_layout;

    /**
     * 报警图片
     */
    private ImageView alarm_image;

    /**
     * 照片图片
     */
    private ImageView picture_image;

    /**
     * 本地录像图片
     */
    private ImageView local_video_image;
    /**
     * TF卡录像图片
     */
    private ImageView tf_image;

    /**
     * 报警文字
     */
    private TextView alarm_text;

    /**
     * 照片文字
     */
    private TextView picture_text;

    /**
     * 本地录像文字
     */
    private TextView local_video_text;
    /**
     * TF卡录像文字
     */
    private TextView tf_text;

    /**
     * Read from the intent extra "fragment_path" and passed to every tab under "fragment_param".
     */
    private String camID;//摄像机的ID

    /**
     * Fragment管理类
     */
    private FragmentManager manager;

    /**
     * Each tab fragment stays null until its tab is first selected or it is recovered in onCreate;
     * setTabSelection uses null to choose between add and show.
     */
    private Msg_AlarmFragment msg_alarmFragment;

    private Msg_LocalFragment msg_localFragment;

    private Msg_PictureFragment msg_pictureFragment;

    private Msg_TfVideoFragment msg_tfVideoFragment;

    /**
     * One bundle is shared as the arguments of all new fragments, so it must be built before the
     * first setTabSelection.
     */
    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_screen);
        //初始化控件
        initViews();
        // initViews has to run before setTabSelection, because that method restyles the tab icons
        // and texts.
        manager = getSupportFragmentManager();
        // After a recreation the manager holds the restored tabs: they are taken back, so that
        // setTabSelection hides them instead of adding new ones over them.
        for (Fragment f : manager.getFragments()) {
            if (f instanceof Msg_AlarmFragment) msg_alarmFragment = (Msg_AlarmFragment) f;
            else if (f instanceof Msg_PictureFragment) msg_pictureFragment = (Msg_PictureFragment) f;
            else if (f instanceof Msg_LocalFragment) msg_localFragment = (Msg_LocalFragment) f;
            else if (f instanceof Msg_TfVideoFragment) msg_tfVideoFragment = (Msg_TfVideoFragment) f;
        }
        //获取摄像机的ID
        camID=getIntent().getStringExtra("fragment_path");
        bundle=new Bundle();
        bundle.putString("fragment_param",camID);
        LogUtil.printLog("MsgActivity -------> camID"+camID);
        // Opens on the alarm tab. After a recreation, this shows the recovered alarm fragment
        // instead of adding a second one.
        setTabSelection(0);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    private void initViews() {
        alarm_layout = findViewById(R.id.alarm_layout);
        picture_layout = findViewById(R.id.picture_layout);
        local_video_layout = findViewById(R.id.local_video_layout);
        tf_layout=findViewById(R.id.tf_layout);

        alarm_image = (ImageView) findViewById(R.id.alarm_image);
        picture_image = (ImageView) findViewById(R.id.picture_image);
        local_video_image = (ImageView) findViewById(R.id.local_video_image);
        tf_image=(ImageView)findViewById(R.id.tf_image);

        alarm_text = (TextView) findViewById(R.id.alarm_text);
        picture_text = (TextView) findViewById(R.id.picture_text);
        local_video_text = (TextView) findViewById(R.id.local_video_text);
        tf_text=(TextView)findViewById(R.id.tf_text);

        alarm_layout.setOnClickListener(this);
        picture_layout.setOnClickListener(this);
        local_video_layout.setOnClickListener(this);
        tf_layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Tab indexes are 0 alarm, 1 picture, 2 local video and 3 TF video, matching
        // setTabSelection's cases.
        switch (v.getId()) {
            case R.id.alarm_layout://报警
                setTabSelection(0);
                break;
            case R.id.local_video_layout://本地录像
                setTabSelection(2);
                break;
            case R.id.picture_layout://照片
                setTabSelection(1);
                break;
            case R.id.tf_layout://TF卡录像
                setTabSelection(3);
                break;
            default:
                break;
        }
    }

    /**
     * 根据传入的index 参数来设置界面选中
     */
    public void setTabSelection(int index){
        // Every call resets all four tabs to the normal look and hides every existing fragment,
        // then styles and shows only the chosen one. Example: selecting 1 while on 0 hides the
        // alarm fragment, then adds a new picture fragment the first time and only shows it
        // afterwards. An index outside 0 to 3 leaves every tab normal and every fragment hidden.
        clearSelection();
        FragmentTransaction transaction = manager.beginTransaction();

        //隐藏所有的Fragment
        hideFragments(transaction);
        switch (index){
            case 0://报警
                alarm_image.setImageResource(R.mipmap.msg_alarm_pressed);
                alarm_text.setTextColor(getResources().getColor(R.color.color_msg_text));
                if(msg_alarmFragment==null){
                    msg_alarmFragment=new Msg_AlarmFragment();
                    msg_alarmFragment.setArguments(bundle);
                    transaction.add(R.id.content,msg_alarmFragment);
                }else{
                    transaction.show(msg_alarmFragment);
                }
                break;
            case 1://照片
                picture_image.setImageResource(R.mipmap.msg_picture_pressed);
                picture_text.setTextColor(getResources().getColor(R.color.color_msg_text));
                if(msg_pictureFragment==null){
                    msg_pictureFragment=new Msg_PictureFragment();
                    msg_pictureFragment.setArguments(bundle);
                    transaction.add(R.id.content,msg_pictureFragment);
                }else{
                    transaction.show(msg_pictureFragment);
                }
                break;
            case 2://本地录像
                local_video_image.setImageResource(R.mipmap.msg_local_pressed);
                local_video_text.setTextColor(getResources().getColor(R.color.color_msg_text));
                if(msg_localFragment==null){
                    msg_localFragment=new Msg_LocalFragment();
                    msg_localFragment.setArguments(bundle);
                    transaction.add(R.id.content,msg_localFragment);
                }else{
                    transaction.show(msg_localFragment);
                }
                break;
            case 3 ://TF卡录像
                tf_image.setImageResource(R.mipmap.msg_tf_video_pressed);
                tf_text.setTextColor(getResources().getColor(R.color.color_msg_text));
                if(msg_tfVideoFragment==null){
                    msg_tfVideoFragment=new Msg_TfVideoFragment();
                    msg_tfVideoFragment.setArguments(bundle);
                    transaction.add(R.id.content,msg_tfVideoFragment);
                }else{
                    transaction.show(msg_tfVideoFragment);
                }
                break;
            default:
                break;
        }
        // A single commit applies the hides together with the add or show.
        transaction.commit();
    }
    /**
     * 清除掉所有的选中状态
     */
    private void clearSelection(){
        // Icons go back to their normal images and texts to color_add_text; setTabSelection then
        // restyles the chosen tab.
        alarm_image.setImageResource(R.mipmap.msg_alarm_normal);
        picture_image.setImageResource(R.mipmap.msg_picture_normal);
        local_video_image.setImageResource(R.mipmap.msg_local_normal);
        tf_image.setImageResource(R.mipmap.msg_tf_video_normal);

        alarm_text.setTextColor(getResources().getColor(R.color.color_add_text));
        picture_text.setTextColor(getResources().getColor(R.color.color_add_text));
        local_video_text.setTextColor(getResources().getColor(R.color.color_add_text));
        tf_text.setTextColor(getResources().getColor(R.color.color_add_text));
    }
    /**
     * 隐藏所有Fragment
     * @param transaction
     */
    private void hideFragments(FragmentTransaction transaction){
        // Only fragments that already exist are hidden, so a fragment added later in the same
        // transaction stays visible.
        if(msg_alarmFragment!=null){
            transaction.hide(msg_alarmFragment);
        }
        if(msg_pictureFragment!=null){
            transaction.hide(msg_pictureFragment);
        }
        if(msg_localFragment!=null){
            transaction.hide(msg_localFragment);
        }
        if(msg_tfVideoFragment!=null){
            transaction.hide(msg_tfVideoFragment);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 下载中屏蔽按键
        if(!Msg_TfVideoFragment.isDownLoading){
            // In delete mode the flag is cleared on any key. Only back is forwarded, to the alarm,
            // local and picture fragments, and it is then consumed so the screen stays open.
            if(MvpBaseFragment.isDelete){
                MvpBaseFragment.isDelete=false;
                if(keyCode == KeyEvent.KEYCODE_BACK){

                    if(msg_alarmFragment!=null){
                        msg_alarmFragment.onKeyDown(keyCode,event);
                    }

                    if(msg_localFragment!=null){
                        msg_localFragment.onKeyDown(keyCode,event);
                    }

                    if(msg_pictureFragment!=null){
                        msg_pictureFragment.onKeyDown(keyCode,event);
                    }
                    return true;
                }
            }else if(keyCode == KeyEvent.KEYCODE_BACK){
                // Outside delete mode, back finishes the activity; other keys pass on.
                finish();
            }
            // After finish on back, the default key handling still runs.
            return super.onKeyDown(keyCode, event);
        }
        // While a TF download runs, every key is consumed and nothing else happens.
        return true;
    }
}
