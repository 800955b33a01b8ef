package com.lanlavex.warhammer_radio.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.lanlavex.warhammer_radio.Constants;
import com.lanlavex.warhammer_radio.MainApplication;
import com.lanlavex.warhammer_radio.fragments.ImageFragment;
import com.lanlavex.warhammer_radio.managers.SettingsManager;
import com.lanlavex.warhammer_radio.utils.Logger;

import java.util.Date;
import java.util.List;

/**
 * Адаптер для управления фрагментами с изображениями
 *
 */
public class ImageFragmentAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
    /**
     * Pager that looks endless: there are 1000 times as many pages as urls, and each position
     * wraps onto the url list.
     */
    private SettingsManager mSettingsManager;

    /**
     * Milliseconds since the epoch. It starts at construction and changes on every scroll state
     * change.
     */
    private long mLastScrollTime = new Date().getTime();
    private List<String> mImageUrls;

    public ImageFragmentAdapter(FragmentManager fm, List<String> imageUrls) {
        super(fm);
        Context context = MainApplication.getContext();
        this.mSettingsManager = new SettingsManager(context);
        this.mImageUrls = imageUrls;
    }

    /**
     * Destroy a fragment at index.
     *
     * @param container viewpager this fragment is contained in
     * @param position index of the fragment to remove
     * @param object fragment to remove
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the fragment with its own transaction before super.destroyItem. Errors, such as
        // a fragment with no manager, are printed and ignored.
        try {
            FragmentTransaction transaction = ((Fragment) object).getFragmentManager().beginTransaction();
            transaction.remove((Fragment) object);
            transaction.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.destroyItem(container, position, object);

        Logger.d("Destroy image item " + position);

        System.gc();
    }

    @Override
    public Fragment getItem(int position) {
        // просто идти по списку в соответствии с прокруткой
        int index = position % (mImageUrls.size());

        return ImageFragment.newInstance(mImageUrls.get(index));
    }

    @Override
    public int getCount() {
        // список повторяется много раз для условно бесконечной прокрутки
        return mImageUrls.size() * Constants.LOOP_TIMES;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPx) {

    }

    @Override
    public void onPageSelected(int position) {
        Logger.d("Select page " + position);

        // индекс изображения в списке, как в getItem
        int pageNumber = position % mImageUrls.size();
        // Stores the url of the selected page, using the same wrap as getItem.
        mSettingsManager.put("lastImageUrl", mImageUrls.get(pageNumber));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Updated for every state, including the return to idle.
        mLastScrollTime = new Date().getTime();
    }

    public long getLastScrollTime() {
        return mLastScrollTime;
    }
}
