/*
 * Fetches one image through Universal Image Loader and caches it on external storage as
 * <app_name>/assets/<tipo>_<key>.jpg. doInBackground only starts the load. The file is written
 * later by saveImage from the loader's completion callback, and onPostExecute does nothing with
 * the result.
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
import java.io.FileOutputStream;
import java.io.IOException;

public class DownloadAssetTask  extends AsyncTask<String, Void, Bitmap> {

    Bitmap bitmap;
    Context mContext;
    String mFBkey, mTipo;
    ImageLoader imageLoader;

    public DownloadAssetTask(Context context, String key, String tipo){
        mContext = context;
        mFBkey = key;
        mTipo = tipo;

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
            // loadImage returns without waiting, so the bitmap field and the file are set only
            // when onLoadingComplete fires.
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

        String extStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
        String dir = mContext.getResources().getString(R.string.app_name);
        File myPath = new File(extStorageDirectory+"/"+dir+"/assets/"+mTipo+"_"+mFBkey+".jpg");

        // The old file is removed before the null check, so a call with a null bitmap leaves no
        // cached file at this path.
        if (myPath.exists()){
            myPath.delete();
        }

        if (finalBitmap != null) {

            FileOutputStream out = null;
            try {
                // If the assets directory does not exist, this throws FileNotFoundException, which
                // is an IOException. It is logged below and the image is not cached.
                out = new FileOutputStream(myPath);
                // The image is encoded as PNG even though the file name ends in .jpg.
                finalBitmap.compress(Bitmap.CompressFormat.PNG, 50, out);
                out.close();
            } catch (IOException e) {
                Log.e("DownloadAssetTask", "Could not save asset " + myPath.getAbsolutePath(), e);
            }

        }

    }

    @Override
    protected void onPostExecute(Bitmap result) {

    }
}
