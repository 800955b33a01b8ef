/*
 * Builds a list of image URLs from a JSON file in the app's files directory. Each group in the
 * file gives a base url and an array of names, and each name is appended to that base. The list is
 * shuffled in place and handed out by reference from getImages. loadConfig asks DownloadUtils for
 * a new file, and getAssetsSettings parses the file of the same name from the app's assets.
 */
package com.lanlavex.warhammer_radio.managers;

import android.content.Context;

import com.lanlavex.warhammer_radio.Constants;
import com.lanlavex.warhammer_radio.MainApplication;
import com.lanlavex.warhammer_radio.utils.DownloadUtils;
import com.lanlavex.warhammer_radio.utils.FileUtils;
import com.lanlavex.warhammer_radio.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageManager {

    private List<String> mImageUrls;

    public ImageManager() {
        mImageUrls = new ArrayList<>();
        Context context = MainApplication.getContext();
        String configPath = context.getFilesDir() + "/" + Constants.SETTINGS_ASSETS_IMAGES_FILE;
        String json = FileUtils.read(configPath);
        mImageUrls = parse(json);
    }

    public List<String> getImages() {
        return mImageUrls;
    }

    public static void loadConfig() {
        Context context = MainApplication.getContext();
        DownloadUtils.load(Constants.SETTINGS_IMAGE_URL, context.getFilesDir().toString(), null, null);
    }

    public JSONArray getAssetsSettings() {
        String json =  FileUtils.readFromAssets(MainApplication.getContext(), Constants.SETTINGS_ASSETS_IMAGES_FILE);

        try {
            return new JSONArray(json);
        } catch (Exception e) {
            Logger.e("Error get assets settings" + e.toString());
            // Returns null rather than an empty array when the asset cannot be read or is not a
            // JSON array.
            return null;
        }
    }

    /**
     * Clears and refills mImageUrls itself, so the list getImages handed out earlier changes too.
     * For example, [{"url":"base/","images":["a.jpg","b.jpg"]}] gives base/a.jpg and base/b.jpg.
     */
    public List<String> parse(String json) {
        mImageUrls.clear();
        // A failure in any group stops parsing there but keeps the URLs already added from earlier
        // groups; input that is not a JSON array leaves the list empty.
        try {
            JSONArray groups = new JSONArray(json);
            for (int i=0; i < groups.length(); i++) {
                JSONObject group = groups.getJSONObject(i);
                String url = group.getString("url");
                JSONArray images = group.getJSONArray("images");
                for (int j=0; j < images.length(); j++) {
                    mImageUrls.add(url + images.getString(j));
                }
            }
        } catch (Exception e) {Logger.e("Error parse settings image json: " + e.toString());}
        return mImageUrls;
    }

    public void shuffle() {
        Logger.d("ImageManager.shuffle");
        Collections.shuffle(mImageUrls);
    }
}
