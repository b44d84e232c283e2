/*
 * Pages through pictures: loadPaths fills pathList, a HackyViewPager shows it through
 * PreviewAlarmPictureActivity's pager adapter, and a counter shows the current page. Subclasses
 * change where the paths come from by overriding loadPaths.
 */
package com.camera.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.bluecam.R;
import com.camera.component.HackyViewPager;
import com.camera.component.HeaderBar;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 *@描述：图片浏览：path_arr（id、path）从 position 开始翻页
 */
public class PreviewPictureActivity extends BaseActivity {

    protected List<String> pathList = new ArrayList<String>();
    private TextView pisition_txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_picture_screen);
        // Runs before the adapter is created, so the adapter starts with the full list.
        loadPaths();
        header_bar = (HeaderBar) findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.msg_picture_title));
        header_bar.setClickListener(new HeaderBar.OnHeaderBarClickListener() {
            @Override
            public void back() {
                finish();
            }
        });
        pisition_txt = (TextView) findViewById(R.id.pisition_txt);
        HackyViewPager viewPager = (HackyViewPager) findViewById(R.id.pic_view_pager);
        viewPager.setAdapter(new PreviewAlarmPictureActivity.PicturePagerAdapter(pathList));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int pageIndex) {
                showPosition(pageIndex);
            }
        });
        // Starts at the position extra, or 0 if it is missing; onPageSelected keeps the counter in
        // step when the user swipes.
        int position = getIntent().getIntExtra("position", 0);
        viewPager.setCurrentItem(position);
        showPosition(position);
    }

    protected void loadPaths() {
        try {
            JSONArray arr = new JSONArray(getIntent().getStringExtra("path_arr"));
            for (int i = 0; i < arr.length(); i++) {
                pathList.add(arr.getJSONObject(i).getString("path"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showPosition(int pageIndex) {
        // Shows a 1-based count, so page index 0 of five paths reads 1/5.
        pisition_txt.setText((pageIndex + 1) + "/" + pathList.size());
    }
}
