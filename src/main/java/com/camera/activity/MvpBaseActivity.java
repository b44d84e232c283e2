/*
 * Base for activities paired with a presenter: onCreate gets one from createPresenter and binds
 * this activity to it as the view, and onDestroy unbinds it. Subclasses may override headPlugIn
 * and headPlugOut, which HeadSetPlugListenner calls on headset broadcasts.
 */
package com.camera.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;

import com.bluenet.util.LogUtil;
import com.camera.presenter.BasePresenter;

/**
 *@描述：MVP基类
 */
public abstract  class MvpBaseActivity<V, T extends BasePresenter<V>> extends BaseActivity {

    protected T mPresenter;

    //音频管理类
    protected AudioManager audioManager;
    //耳机监听
    protected HeadSetPlugListenner headSetPlugListenner;

    /**
     * 创建Presenter
     * @return
     */
    protected abstract T createPresenter();

    /**
     * 耳机插入
     * 子类实现具体业务，如果需要的话
     */
    protected void headPlugIn(){

    }

    /**
     * 耳机拔出
     * 子类实现具体业务，如果需要的话
     */
    protected void headPlugOut(){

    }

    /**
     * 耳机监听广播接收器
     */
     class HeadSetPlugListenner extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // The "state" extra chooses the hook: 0 calls headPlugOut and 1 calls headPlugIn,
            // while the default 2 or any other value calls neither.
            if (intent.hasExtra("state")) {
                if (intent.getIntExtra("state", 2) == 0) {
                    LogUtil.printLog("HeadSetPlugListenner----------------耳机 拔出------------------");
                    headPlugOut();
                } else if (intent.getIntExtra("state", 2) == 1) {
                    LogUtil.printLog("HeadSetPlugListenner----------------耳机 插入------------------");
                    headPlugIn();
                }
            }
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter=createPresenter();
        // The cast to V is unchecked, so the subclass is expected to implement V; createPresenter
        // must not return null, since it is used at once.
        mPresenter.bindView((V) this,getApplicationContext());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the binding made in onCreate.
        mPresenter.unBindView();
    }
}
