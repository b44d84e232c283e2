/*
 * ViewPager that swallows IllegalArgumentException from touch interception. Returning false leaves
 * that event with the child view instead of the pager.
 */
package com.camera.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 *@描述：缩放图片时 ViewPager 可能抛出 IllegalArgumentException，这里忽略
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
