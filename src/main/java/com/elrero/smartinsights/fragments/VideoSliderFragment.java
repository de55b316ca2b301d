/*
 * Plays one slider video stored on the device. The url argument names a file in the app's slider
 * folder on external storage. onCreateView slides the VideoView in, points it at that file and
 * wires the player callbacks. A missing file or a player error reports OnVideoError to the host
 * activity, and the normal end of playback reports OnVideoFinishedPlaying, so the activity must
 * implement OnVideoFinishedPlaying.
 */
package com.elrero.smartinsights.fragments;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.elrero.smartinsights.R;
import com.elrero.smartinsights.helpers.OnVideoFinishedPlaying;

import java.io.File;

public class VideoSliderFragment extends Fragment {

    String videoURL = "";

    VideoView selecteVideoView;

    public VideoSliderFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments videoURL stays empty, and the view only plays the slide-in animation.
        if (args != null) {
            videoURL = args.getString("url");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragmen_videoslide, container, false);

        selecteVideoView = (VideoView) rootView.findViewById(R.id.videoVW);

        // The 2500 ms slide-in runs on every view creation, whether or not a video loads.
        YoYo.with(Techniques.SlideInRight).duration(2500).playOn(selecteVideoView);

        // A null or empty name skips loading and all listeners, so the activity then gets no
        // callback.
        if (videoURL != null && !videoURL.equals("")) {
            // Any exception in this block, including one thrown by the activity callback, is
            // swallowed and setup continues.
            try {
                String root = Environment.getExternalStorageDirectory().getAbsolutePath();
                root = root + "/" + getContext().getResources().getString(R.string.app_name) + "/slider";

                // For example, a url value of 3 resolves to the file video_3.mp4 inside the slider
                // folder under the app name directory on external storage.
                File file = new File(root, "video_" + videoURL + ".mp4");

                if (file.exists()) {
                    selecteVideoView.setVideoURI(Uri.fromFile(file));
                }else{
                    OnVideoFinishedPlaying listener = (OnVideoFinishedPlaying) getActivity();
                    listener.OnVideoError();
                }
            } catch (Exception e) {
            }

            selecteVideoView.requestFocus();
            selecteVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    try {
                        // Playback starts only once the player is prepared; a failure to start is
                        // reported as a video error.
                        selecteVideoView.start();
                    } catch (Exception e) {
                        OnVideoFinishedPlaying listener = (OnVideoFinishedPlaying) getActivity();
                        listener.OnVideoError();
                    }
                }
            });
            selecteVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                    OnVideoFinishedPlaying listener = (OnVideoFinishedPlaying) getActivity();
                    listener.OnVideoError();
                    // Returning false marks the error as unhandled, so the VideoView's own default
                    // error handling still runs.
                    return false;
                }
            });
            selecteVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Reached only when playback ends normally.
                    OnVideoFinishedPlaying listener = (OnVideoFinishedPlaying) getActivity();
                    listener.OnVideoFinishedPlaying();
                }
            });
        }

        return rootView;
    }

}
