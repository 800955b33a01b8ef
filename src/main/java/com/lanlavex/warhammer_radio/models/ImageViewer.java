/*
 * Shows a slideshow of image URLs in a ViewPager, with the images shuffled by ImageManager.
 * initImagesList fills the list and calls createAdapter, which sets up the pager and restores the
 * page whose URL matches the saved "lastImageUrl" setting. setSlideshowTimer starts a repeating
 * timer; on each tick it moves the pager forward on the current activity's UI thread, unless the
 * user scrolled within the last slideshow period. The timer is static, so every ImageViewer shares
 * one: starting it again, or unsetting it, affects whichever viewer started it.
 */
package com.lanlavex.warhammer_radio.models;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.lanlavex.warhammer_radio.Constants;
import com.lanlavex.warhammer_radio.MainApplication;
import com.lanlavex.warhammer_radio.adapters.ImageFragmentAdapter;
import com.lanlavex.warhammer_radio.managers.ImageManager;
import com.lanlavex.warhammer_radio.managers.SettingsManager;
import com.lanlavex.warhammer_radio.utils.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ImageViewer {

    private ViewPager mImagePager;
    private FragmentManager mFragmentManager;

    private List<String> mImageUrls = new ArrayList<>();
    private ImageFragmentAdapter mImageAdapter;

    private ImageManager mImageManager;
    /**
     * Static and shared by all instances, so one viewer's setSlideshowTimer or unsetSlideshowTimer
     * cancels a timer that another viewer started.
     */
    private static Timer sImageTimer; //таймер сдайдшоу


    public ImageViewer(ViewPager imagePager, FragmentManager fragmentManager) {
        mImagePager = imagePager;
        mFragmentManager = fragmentManager;
    }

    /**
     * Must run before isJustScrolled, because mImageAdapter, which isJustScrolled reads, is only
     * assigned here through createAdapter.
     */
    public void initImagesList() {
        mImageManager = new ImageManager();
        mImageManager.shuffle();
        mImageUrls = mImageManager.getImages();

        // An empty list triggers ImageManager.loadConfig(), but the adapter is still built at once
        // from the current list.
        if (mImageUrls.size() == 0){
            ImageManager.loadConfig();
        }

        createAdapter();
    }

    /**
     * Compares the current time in milliseconds with the adapter's last scroll time. For example,
     * if the user scrolled 3000 ms ago and SLIDESHOW_TIME is larger than that, this returns true
     * and the timer tick is skipped.
     */
    public boolean isJustScrolled(){
        Date date = new Date();
        long now = date.getTime();

        long diff = now - mImageAdapter.getLastScrollTime();
        Logger.d("diff = " + diff);
        return diff < Constants.SLIDESHOW_TIME;
    }

    public void nextImage(){
        int index = mImagePager.getCurrentItem();

        // Pager positions run past the list and are wrapped by modulo. With 5 images, the last
        // position, 4999, jumps back to 0. An empty list always goes to 0.
        if (index + 1 >= mImageUrls.size() * Constants.LOOP_TIMES){
            mImagePager.setCurrentItem(0);
        } else {
            mImagePager.setCurrentItem(index + 1);
        }
    }

    /**
     * Maps the pager position back into the list by modulo. For example, with 5 URLs, position 12
     * gives index 2. With no URLs it returns "".
     */
    public String getCurrentImage(){
        int index = mImagePager.getCurrentItem();
        return mImageUrls.size() > 0 ? mImageUrls.get(index % mImageUrls.size()) : "";
    }

    //слайдшоу
    public void setSlideshowTimer() {
        // Cancels and purges the earlier timer, so its task stops firing before a new timer is
        // scheduled.
        if (sImageTimer != null) {
            sImageTimer.cancel();
            sImageTimer.purge();
            sImageTimer = null;
        }

        sImageTimer = new Timer();// This will create a new Thread
        TimerTask updateTimeTask = new UpdateTimeTask();
        // The first tick comes one SLIDESHOW_TIME after scheduling, and later ticks repeat at that
        // same period in milliseconds.
        sImageTimer.schedule(updateTimeTask, Constants.SLIDESHOW_TIME, Constants.SLIDESHOW_TIME);
    }

    /**
     * run() executes on the Timer's own thread, so it posts the pager work to the UI thread of
     * MainApplication.getCurrentActivity(), because ViewPager must be changed on the UI thread.
     */
    private class UpdateTimeTask extends TimerTask {
        @Override
        public void run() {
            MainApplication.getCurrentActivity().runOnUiThread(new Runnable() {
                public void run() {
                    Logger.d("next image");
                    if (!isJustScrolled()) {
                        nextImage();
                    }
                }
            });
        }
    }

    public void unsetSlideshowTimer(){
        if (sImageTimer != null){
            sImageTimer.cancel();
            sImageTimer.purge();
            sImageTimer = null;
        }
    }

    /**
     * Reads the saved URL with "" as its default, then checks only the first mImageUrls.size()
     * positions, so a restored page is always in the first loop. If nothing matches, the pager
     * keeps the position it was given by setAdapter.
     */
    public void createAdapter() {
        Context context = MainApplication.getContext();
        SettingsManager sm = new SettingsManager(context);
        String lastImageUrl = sm.get("lastImageUrl", "");

        mImageAdapter = new ImageFragmentAdapter(mFragmentManager, mImageUrls);
        mImagePager.setAdapter(mImageAdapter);
        // The adapter is also registered as the pager's page-change listener.
        mImagePager.addOnPageChangeListener(mImageAdapter);

        for (int i = 0; i < mImageUrls.size(); i++){
            if (mImageUrls.get(i).equals(lastImageUrl)){
                mImagePager.setCurrentItem(i);
                break;
            }
        }

    }

}
