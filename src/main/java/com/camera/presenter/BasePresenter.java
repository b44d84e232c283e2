/*
 * Base presenter that receives camera events only while bound: bindView stores the view and
 * context and registers with the camera manager, and unBindView unregisters, runs the subclass
 * cleanup and then drops the view.
 */
package com.camera.presenter;

import android.content.Context;

import com.bluenet.camManager.CameraEvent;
import com.bluenet.camManager.CameraManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 *@描述：Presenter基类，绑定视图后接收摄像头事件
 */
public abstract class BasePresenter<V> extends CameraEvent {

    public static final ExecutorService poolExecutor = Executors.newCachedThreadPool();

    private V iView;
    protected Context context;
    protected CameraManager cameraManager;

    public void bindView(V view, Context context) {
        this.iView = view;
        this.context = context;
        cameraManager = CameraManager.getDeviceManager(context);
        cameraManager.registerEventListener(this);
    }

    public void unBindView() {
        cameraManager.unRegisterEventListener(this);
        // Cleanup runs before the view is cleared, so subclasses can still reach it.
        onDestory();
        iView = null;
    }

    public V getIView() {
        return iView;
    }

    public abstract void onDestory();
}
