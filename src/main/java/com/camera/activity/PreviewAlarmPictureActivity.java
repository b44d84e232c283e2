/*
 * Shows one alarm picture full screen in a zoomable pager. The local path from the intent is shown
 * first. If no file exists at that path, the presenter is asked to fetch the image by file name.
 * When loadAlarmImgComplete reports a message whose text equals that name, the single path in the
 * shared list is swapped for the downloaded one and the adapter is refreshed. Because
 * getItemPosition returns POSITION_NONE, that refresh rebuilds the page with the new image. A page
 * counter is kept up to date but hidden.
 */
package com.camera.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bluecam.R;
import com.bluenet.camManager.MessageBean;
import com.bluenet.util.FileUtil;
import com.camera.component.HackyViewPager;
import com.camera.component.HeaderBar;
import com.camera.presenter.CameraMsgPresenter;
import com.camera.utils.FileHelper;
import com.camera.view.ICameraMsgView;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

public class PreviewAlarmPictureActivity extends MvpBaseActivity<ICameraMsgView, CameraMsgPresenter>
        implements ICameraMsgView {

    private HackyViewPager viewPager;
    private PicturePagerAdapter pagerAdapter;
    /**
     * Never set before use, so the pager opens at item 0 and the counter reads 1/1.
     */
    private int position;
    private TextView pisition_txt;
    /**
     * Holds one path at a time; the adapter reads this same list object, so edits here show after
     * notifyDataSetChanged.
     */
    private List<String> pathList = new ArrayList<>();
    private String camID, fileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_picture_screen);
        String path = this.getIntent().getStringExtra("path");
        camID = this.getIntent().getStringExtra("camID");
        // The key here is lowercase "filename", unlike "fileName" in the player screens.
        fileName = this.getIntent().getStringExtra("filename");
        pathList.add(path);
        header_bar = (HeaderBar) findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.msg_picture_title));
        header_bar.setClickListener(new HeaderBar.OnHeaderBarClickListener() {
            @Override
            public void back() {
                finish();
            }
        });

        viewPager = (HackyViewPager) findViewById(R.id.pic_view_pager);
        pagerAdapter = new PicturePagerAdapter(pathList);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(position);
        pisition_txt = (TextView) findViewById(R.id.pisition_txt);
        pisition_txt.setText((position + 1) + "/" + pathList.size());
        // The counter is hidden but still updated on page changes.
        pisition_txt.setVisibility(View.GONE);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int pagePosition, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int pageIndex) {
                position = pageIndex;
                pisition_txt.setText((pageIndex + 1) + "/" + pathList.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Must run before getTfImage so the presenter knows which camera to fetch from.
        mPresenter.initCameraMsgPresenter(camID);
        // Asks for a download only when the intent's path has no file, so a local copy is shown
        // without any fetch.
        if (!FileUtil.isFileExists(path)) {
            mPresenter.getTfImage(fileName);
        }
    }

    @Override
    public void loadDataComplete(List<MessageBean> msgList, int type) {

    }

    @Override
    public void downLoadComplete(int position) {

    }

    @Override
    public void downLoadPosUpdate(int position, int progress) {

    }

    @Override
    public void loadAlarmImgComplete(final MessageBean msg) {
        // Results for other files are ignored; only a message whose text equals this screen's file
        // name replaces the picture.
        if (msg.getMessage().equals(fileName)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the UI thread because the pager reads the list there; removing then
                    // adding keeps the list at one entry.
                    pathList.remove(0);
                    pathList.add(msg.getLocalPath());
                    pagerAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    protected CameraMsgPresenter createPresenter() {
        return new CameraMsgPresenter();
    }

    /**
     * Keeps the list it was given, not a copy, so the activity's edits reach getCount and
     * instantiateItem.
     */
    static class PicturePagerAdapter extends PagerAdapter {

        private List<String> list;

        public PicturePagerAdapter(List<String> list) {
            this.list = list;
        }

        public void remove(int position) {
            list.remove(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int itemPosition) {
            // 图片展示用photoView
            PhotoView photoView = new PhotoView(container.getContext());
            Bitmap bitmap = FileHelper.decodeImage(list.get(itemPosition));
            photoView.setImageBitmap(bitmap);
            // The page view must be added to the container here, because the pager only keeps the
            // object returned.
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its own view, so identity comparison is enough.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page is reported as gone, so notifyDataSetChanged destroys and recreates it;
            // that is how a downloaded image replaces the first one.
            return POSITION_NONE;
        }
    }
}
