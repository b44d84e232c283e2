/*
 * Base for the presenter-backed screens: it creates the presenter and binds itself as the view on
 * attach, and unbinds on destroy. It also offers shared helpers for text, toasts, a confirm dialog
 * and a single progress dialog. Subclasses supply createPresenter and can override onDialogOK and
 * onKeyDown.
 */
package com.camera.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.Toast;

import com.bluecam.R;
import com.bluenet.camManager.BCamera;
import com.camera.activity.CommonActivity;
import com.camera.component.HeaderBar;
import com.camera.presenter.BasePresenter;

/**
 *@描述：MVP Fragment基类
 */
public abstract class MvpBaseFragment<V, T extends BasePresenter<V>> extends Fragment {

    /**
     * 消息界面是否处于删除模式
     */
    public static boolean isDelete = false;

    protected Context context;
    protected T mPresenter;
    protected HeaderBar header_bar;
    private ProgressDialog progressDialog;

    protected abstract T createPresenter();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Created in onAttach, so mPresenter already exists when a subclass's onCreate configures
        // it.
        mPresenter = createPresenter();
        // The fragment is cast to the view type V; the presenter gets the application context
        // rather than the activity.
        mPresenter.bindView((V) this, context.getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses any open progress dialog before the presenter is unbound.
        hideProgressDialog();
        mPresenter.unBindView();
    }

    /**
     * 返回键，默认关闭所在界面
     */
    public void onKeyDown(int keyCode, KeyEvent event) {
        ((Activity) context).finish();
    }

    protected String getTextString(int resId) {
        return context.getResources().getString(resId);
    }

    protected void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 确认框，确定时回调 onDialogOK(camera, optTag)
     */
    protected void showDialog(String msg, final BCamera camera, final int optTag) {
        // Only the OK button calls back; camera and optTag are passed through unchanged so one
        // override can tell several confirmations apart. Cancel just closes the dialog.
        new AlertDialog.Builder(context).setMessage(msg)
                .setPositiveButton(R.string.dialog_ok_lable, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onDialogOK(camera, optTag);
                    }
                }).setNegativeButton(R.string.dialog_cancle_lable, null).show();
    }

    protected void onDialogOK(BCamera camera, int optTag) {
    }

    protected void showProgressDialog(String msg) {
        // Dismisses the previous dialog first so only one is held; this one is indeterminate and
        // can be cancelled, while showProgressDialog1 passes false so it cannot.
        hideProgressDialog();
        progressDialog = ProgressDialog.show(context, null, msg, true, true);
    }

    /**
     * 不可取消的进度框
     */
    protected void showProgressDialog1(String msg) {
        hideProgressDialog();
        progressDialog = ProgressDialog.show(context, null, msg, true, false);
    }

    protected void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    protected void openActicity(String param, Class<?> cls, String fragmentClass) {
        startActivity(CommonActivity.getIntent(context, param, cls, fragmentClass));
    }
}
