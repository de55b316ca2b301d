package com.elrero.smartinsights.fragments;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.elrero.smartinsights.R;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Shows a slider image cached on external storage, the image twin of VideoSliderFragment.
 */
public class ImageSlideFragment extends Fragment {

    String imageURL = "";

    ImageView imageIV;

    public ImageSlideFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // The url argument is the slide key, part of the local file name.
            imageURL = args.getString("url");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_imageslide, container, false);

        imageIV = (ImageView) rootView.findViewById(R.id.imageIV);

        if (imageURL != null && !imageURL.equals("")) {
            // For example, url "12" resolves to <external storage>/<app name>/slider/img_12.jpg.
            String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getContext().getResources().getString(R.string.app_name) + "/slider";
            File file = new File(root, "img_" + imageURL + ".jpg");

            // A missing file leaves the view empty until the next slide.
            if (file.exists()) {
                Picasso.with(getContext()).load(file).into(imageIV);
            }
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The image is the layout's root, so it has a parent (the slider's container), which the
        // animation measures, only from here on.
        YoYo.with(Techniques.SlideInRight).duration(2500).playOn(imageIV);
    }

}
