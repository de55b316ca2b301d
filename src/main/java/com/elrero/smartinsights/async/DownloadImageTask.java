/*
 * Fetches one image through Universal Image Loader and stores it on external storage as
 * <app_name>/slider/img_<key>.jpg. As in DownloadAssetTask, doInBackground only starts the load
 * and the file is written from the loader's completion callback. The task's own result is not used
 * by onPostExecute.
 */
package com.elrero.smartinsights.async;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.elrero.smartinsights.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DownloadImageTask  extends AsyncTask<String, Void, Bitmap> {

    Bitmap bitmap;
    Context mContext;
    String mFBkey;
    ImageLoader imageLoader;

    public DownloadImageTask(Context context, String key){
        mContext = context;
        mFBkey = key;

        imageLoader = ImageLoader.getInstance();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Bitmap doInBackground(final String... args) {
        String url = args[0];
        bitmap = null;
            // This listener runs when the loader finishes, which may be after doInBackground has
            // already returned.
            imageLoader.loadImage(url, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    bitmap = loadedImage;
                    saveImage(bitmap);

                }
            });

    return bitmap;
    }

    private void saveImage(Bitmap finalBitmap) {
        // Unlike the asset task, a null bitmap leaves any existing file in place, because the
        // delete happens inside this check.
        if (finalBitmap != null) {
            try {
                String extStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
                String dir = mContext.getResources().getString(R.string.app_name);
                String imgFilePath = extStorageDirectory+ "/" +dir+"/slider"+"/img_"+mFBkey+".jpg";

                File file = new File(imgFilePath); // the File to save to
                if (file.exists()) {
                    file.delete();
                }

                // This throws FileNotFoundException when the slider directory is missing; that
                // case and other write errors are only logged, and the image is not saved.
                FileOutputStream fos = new FileOutputStream(file);
                // A PNG at quality 90 is written under the .jpg name, and the IMAGEN log line
                // marks a finished save.
                finalBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.close();
                Log.d("IMAGEN","IMAGEN DESCARGADA");
            } catch (FileNotFoundException e) {
                Log.d("NEW FILE", "File not found: " + e.getMessage());
            } catch (IOException e) {
                Log.d("NEW FILE", "Error accessing file: " + e.getMessage());
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {

    }
}
