/*
 * Shows one image as a page. newInstance stores the image address in the fragment's arguments.
 * onCreate reads the address back, along with the width and height values returned by WindowUtils.
 * onCreateView either loads a remote image through Picasso, scaled to those values, or sets one of
 * the app's drawables by name. The ImageView is kept in a field so onDestroy can cancel a Picasso
 * request that is still pending for it.
 */
package com.lanlavex.warhammer_radio.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanlavex.warhammer_radio.R;
import com.lanlavex.warhammer_radio.utils.Logger;
import com.lanlavex.warhammer_radio.utils.WindowUtils;
import com.squareup.picasso.Picasso;

public class ImageFragment extends Fragment {
    private static final String ARGUMENT_IMAGE_URL = "arg_image_url";
    private String mImageUrl = "";
    private int mScreenWidth;
    private int mScreenHeight;
    private ImageView mImage;

    /**
     * The address goes into arguments rather than a field because the framework recreates
     * fragments through the no-argument constructor and restores only the arguments Bundle.
     */
    public static ImageFragment newInstance(String url) {
        ImageFragment imageFragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putString(ARGUMENT_IMAGE_URL, url);
        imageFragment.setArguments(args);
        return imageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the fragment to come from newInstance, because getArguments() is null for a
        // fragment built without arguments.
        mImageUrl = getArguments().getString(ARGUMENT_IMAGE_URL);
        mScreenWidth = WindowUtils.getWidthScreen(null);
        mScreenHeight = WindowUtils.getHeightScreen(null);
    }

    @Override
    public void onDestroy() {
        Logger.d("Destroy image page ");
        if (mImage != null) {
            // Stops any download still in flight, so Picasso does not deliver a bitmap into the
            // view of a destroyed page.
            Picasso.get().cancelRequest(mImage);
            Logger.d("Cancel loading image");
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image, null);

        mImage = view.findViewById(R.id.img_picture);
        Logger.d("Create image ");
        // Any value containing "http" counts as remote. Anything else is taken as the name of one
        // of the app's own drawables, and a name with no match resolves to id 0.
        if (mImageUrl.contains("http")) {
            try {
                // The placeholder shows while loading and the splash drawable shows on failure.
                // resize with centerInside scales the image to fit inside the width and height
                // bounds and keeps its aspect ratio; for example, 2000x1000 into 1080x1920 uses a
                // scale of min(0.54, 1.92) and gives 1080x540.
                Picasso.get()
                        .load(mImageUrl)
                        .placeholder(R.drawable.ic_data_usage_black_96dp)
                        .error(R.drawable.splash)
                        .resize(mScreenWidth, mScreenHeight)
                        .centerInside()
                        .into(mImage);
            } catch (Exception e) {
                // Only exceptions thrown while building the request land here; a failed download
                // arrives later and shows the error drawable.
                Logger.e("Error loading picasso image: " +mImageUrl +", " + e.toString());
            }
        } else {
            mImage.setImageResource(getResources().getIdentifier(mImageUrl, "drawable", getContext().getPackageName()));
        }

        return view;
    }
}
