/*
 * Shows a single picture from the path extra instead of a JSON list.
 */
package com.camera.activity;

/**
 *@描述：全景摄像头的图片：只显示 path 一张
 */
public class PictureViewforQJActivity extends PreviewPictureActivity {

    @Override
    protected void loadPaths() {
        pathList.add(getIntent().getStringExtra("path"));
    }
}
