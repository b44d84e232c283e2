/*
 * Cycles an ImageView through drawable ids on the main thread, with each frame reposting itself
 * after interval ms until stopAnim removes it. startAnim first stops any running cycle, so each
 * instance runs only one at a time.
 */
package com.camera.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * 帧动画：按间隔循环显示图片
 */
public class ImageAnim {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable frame;

    public void startAnim(final ImageView view, final int[] resIds, final int interval) {
        stopAnim();
        frame = new Runnable() {
            int index = 0;

            @Override
            public void run() {
                view.setImageResource(resIds[index]);
                // With three ids the order is 0, 1, 2, 0.
                index = (index + 1) % resIds.length;
                handler.postDelayed(this, interval);
            }
        };
        handler.post(frame);
    }

    public void stopAnim() {
        if (frame != null) {
            handler.removeCallbacks(frame);
            frame = null;
        }
    }
}
