/*
 * Shows a book's images full screen in a swipeable pager, starting at the image the caller named.
 * onCreate reads the image path and title from the launching intent's extras, finds the layout and
 * views by resource name through AndroidAppService, then fills the pager from the shared
 * ReaderService book model. The model's index map turns the starting path into a pager position,
 * and a page-change listener keeps the "current / total" label in step as the user swipes.
 */
package com.misaza.reader.page;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.base.service.android.AndroidAppService;
import com.misaza.reader.page.service.ReaderService;

import java.util.List;
import java.util.Map;

public class ImageActivity extends Activity {
    public static final String CurrentImagePathKey = "currentImagePathKey";

    public static final String ImageTitleKey = "ImageTitleKey";

    /**
     * Kept in a field because the page-change listener reads it after onCreate returns.
     */
    private int totalNum;

    private TextView pageNumView;

    private AndroidAppService androidAppService;

    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();

        if (actionBar != null) {
            actionBar.hide();
        }

        // Created before any resource lookup below, since every layout and view id is resolved by
        // name through it.
        androidAppService = new AndroidAppService(this);

        Intent intent = this.getIntent();

        Bundle bundle = intent.getExtras();

        String currentImagePath = bundle.getString(CurrentImagePathKey);

        String imagTtle = bundle.getString(ImageTitleKey);

        int contentLayoutId = androidAppService.getLayoutResource("image_preview");

        setContentView(contentLayoutId);

        TextView imageBookName = (TextView) findViewById(androidAppService.getIdResource("imageBookName"));

        imageBookName.setText(imagTtle);

        pageNumView = (TextView) findViewById(androidAppService.getIdResource("pageNum"));

        Button imageCloseBtn = (Button) findViewById(androidAppService.getIdResource("imageClose"));

        imageCloseBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        mViewPager = (ViewPager) findViewById(androidAppService.getIdResource("readerImagePreview"));

        List<String> imagePathList = ReaderService.Instance().bookModel.getImagePathList();

        totalNum = imagePathList.size();

        InnerPageAdapter adapter = new InnerPageAdapter(this, imagePathList);

        mViewPager.setAdapter(adapter);

        Map<String, Integer> imageIndexMap = ReaderService.Instance().bookModel.getImageIndexMap();

        // Gives the path's position within the same list handed to the adapter, so the pager opens
        // on that image.
        Integer index = imageIndexMap.get(currentImagePath);

        mViewPager.setCurrentItem(index);

        // Positions are zero-based but the label is one-based: index 4 of 10 images shows "5 /
        // 10".
        String numStr = (index + 1) + " / " + totalNum;

        pageNumView.setText(numStr);

        // Registered after setCurrentItem, so the initial jump does not reach this listener and
        // the label above is set by hand.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(final int position) {

                String numStr = (position + 1) + " / " + totalNum;

                pageNumView.setText(numStr);
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            public void onPageScrollStateChanged(int state) {

            }
        });

    }

}
