/*
 * Supplies the pager's pages, one zoomable PhotoView per file name, decoding that wallpaper from
 * the assets under the base folder when the pager asks for the page. setPrimaryItem records which
 * page and view are showing, so other code can read getCurrentPosition and mCurrentPhotoView once
 * the pager settles. Each page object is its own view, so isViewFromObject compares by identity
 * and destroyItem just removes it from the container.
 */
package com.melrivia.Landscapehdwallpapers.zoomablePager;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.io.InputStream;

import uk.co.senab.photoview.PhotoView;

/**
 * One zoomable PhotoView a page, each showing a wallpaper decoded from the app's assets.
 */
public class MyZoomablePagerAdapter extends PagerAdapter {

    private Context mContext;
    /**
     * Asset names relative to mBaseAddress; the array's length is the page count.
     */
    private String[] mFileNames;
    private String mBaseAddress;

    /**
     * The visible page, kept by setPrimaryItem *
     */
    private int mCurrentPosition = 0;
    /**
     * Null until the pager first picks a primary page.
     */
    public PhotoView mCurrentPhotoView = null;

    /**
     * With fileNames null, the wallpapers are all the files in the assets folder baseAddress.
     */
    public MyZoomablePagerAdapter(Context context, String[] fileNames, String baseAddress) {
        mContext = context;
        mBaseAddress = baseAddress;
        mFileNames = fileNames;
        if (mFileNames == null) {
            try {
                // When listing fails the adapter has zero pages, rather than a null array that
                // getCount would fail on.
                mFileNames = context.getAssets().list(baseAddress);
            } catch (IOException e) {
                e.printStackTrace();
                mFileNames = new String[0];
            }
        }
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    @Override
    public int getCount() {
        return mFileNames.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView photoView = new PhotoView(mContext);
        try {
            // The asset path is the base folder, a slash and the file name. A failed open still
            // adds the page as an empty PhotoView, so positions stay matched to file names.
            InputStream inputStream = mContext.getAssets().open(mBaseAddress + "/" + mFileNames[position]);
            photoView.setImageBitmap(BitmapFactory.decodeStream(inputStream));
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Both fields are set on every call, so they follow swipes as well as page changes made in
        // code.
        mCurrentPosition = position;
        mCurrentPhotoView = (PhotoView) object;
    }
}
