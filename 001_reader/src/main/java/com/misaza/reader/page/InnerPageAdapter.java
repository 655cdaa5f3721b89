/*
 * Supplies the pager's pages from a list of image paths, each naming an entry inside a zip file.
 * Only four PhotoView instances are made. instantiateItem picks one by position modulo four,
 * decodes that page's bitmap from the zip entry into it and adds it to the container. destroyItem
 * detaches the view so it can serve a later position.
 */
package com.misaza.reader.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.misaza.reader.page.ui.photo.PhotoView;
import com.misaza.reader.service.file.PhysicalFileService;
import com.misaza.reader.service.file.ZipEntryFileService;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

class InnerPageAdapter extends PagerAdapter {

    /**
     * Fixed pool of four views shared by all positions; positions p and p + 4 use the same view.
     */
    private List<ImageView> imageViewList = new ArrayList<ImageView>(4);
    private List<String> pathList;

    InnerPageAdapter(Context context, List<String> pathList) {
        for (int i = 0; i < 4; i++) {
            ImageView imageView = new PhotoView(context);
            imageView.setLayoutParams(
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageViewList.add(imageView);
        }

        this.pathList = pathList;
    }

    @Override
    public int getCount() {
        return pathList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the view itself as the page
        // key.
        return view == object;
    }

    public Object instantiateItem(ViewGroup container, int position) {
        // For example, position 5 maps to index 1, the second view in the pool.
        int index = position % imageViewList.size();
        ImageView view = imageViewList.get(index);
        // Each path has the form "zipFilePath:entryPath".
        String[] paths = pathList.get(position).split(":");
        Bitmap bitmap = getBitmap(paths[0], paths[1]);
        view.setImageBitmap(bitmap);
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Opens the entry through the file services, decodes it and closes the stream. Returns null
     * when the stream cannot be opened or decoding fails, which leaves the view with no image.
     */
    private Bitmap getBitmap(String zipFilePath, String extractFilePath) {
        PhysicalFileService physicalFileService = new PhysicalFileService(zipFilePath);
        ZipEntryFileService zipEntryFileService = new ZipEntryFileService(physicalFileService, extractFilePath);
        InputStream is = null;

        try {
            is = zipEntryFileService.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (is == null) {
            return null;
        } else {
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            
            if (bitmap != null && bitmap.isRecycled() == false) {
                return bitmap;
            } else {
                return null;
            }
        }
    }
}
