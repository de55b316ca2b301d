/*
 * Opens an HttpURLConnection to the URL and copies the response into a file, 1028 bytes at a time.
 * After each chunk, the running byte total becomes a percent that is reported before the chunk is
 * written, and cancellation is checked on each pass. Every callback runs on the worker thread of
 * doInBackground, so a listener that touches views has to post to the UI thread itself.
 */
package com.elrero.smartinsights.async;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.elrero.smartinsights.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Streams a slide to slider/<key>, key being the file name the caller computed (img_<fbkey>.jpg or
 * video_<fbkey>.mp4). Percent progress, completion and failure are reported through
 * VideoInterface.
 */
public class DownloadVideoTask extends AsyncTask<String, Void, Void> {

        Context mContext;
        String mFBkey;

        VideoInterface videoInterface;

        public DownloadVideoTask(Context context, String key, VideoInterface video){
            mContext = context;
            mFBkey = key;
            videoInterface = video;
        }

        @Override
        protected Void doInBackground(String... args) {

            String urlVideo = args[0];

            try {
                int count;
                URL url = new URL(urlVideo);
                HttpURLConnection conection = (HttpURLConnection) url.openConnection();
                conection.connect();
                // Returns -1 when the server sends no length, in which case progress stays at 0
                // for the whole download.
                int lenghtOfFile = conection.getContentLength();
                String extStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
                String dir = mContext.getResources().getString(R.string.app_name);

                String path = extStorageDirectory+"/"+dir+"/slider";
                // mFBkey is used as the whole file name. The slider directory must already exist,
                // or FileOutputStream throws and onError is called.
                File file = new File (path, mFBkey);
                FileOutputStream fos = new FileOutputStream(file);
                InputStream input = conection.getInputStream();
                byte data[] = new byte[1028];
                long total = 0;
                while ((count = input.read(data)) != -1) {
                    // A cancelled download closes the streams and returns without calling onSucces
                    // or onError, leaving the partly written file behind.
                    if (isCancelled()) {
                        input.close();
                        fos.close();
                        conection.disconnect();
                        return null;
                    }
                    total += count;
                    // total is a long, so total*100 cannot overflow for files above about 21 MB.
                    // Example: with 2056 declared bytes, the first 1028-byte chunk reports 50.
                    int progres = lenghtOfFile > 0 ? (int) ((total*100)/lenghtOfFile) : 0;
                    videoInterface.setProgres(progres);
                    fos.write(data, 0, count);

                }
                fos.close();
                input.close();
                conection.disconnect();
                // onSucces fires after the file is written and closed, once the byte count equals
                // the declared length or when no length was declared.
                if (lenghtOfFile <= 0 || total == lenghtOfFile){
                    videoInterface.onSucces();
                }

            }catch (MalformedURLException mue) {
                // A bad URL, a connection or file error, or any other exception all end in
                // onError.
                mue.printStackTrace();
                videoInterface.onError();
            } catch (IOException ioe) {
                ioe.printStackTrace();
                videoInterface.onError();
            } catch (Exception e) {
                videoInterface.onError();
            }
            return null;
        }
    }
