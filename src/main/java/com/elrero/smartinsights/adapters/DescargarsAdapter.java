/*
 * Shows one row per Slide and downloads each slide's file with a DownloadVideoTask, showing its
 * progress in the row. All per-slide state is keyed by the slide's fbkey: boundHolders tracks
 * which recycled holder currently shows a slide, shownProgress keeps the last percentage so a
 * rebound row can restore it, and downloadTasks keeps at most one task per key. On success a task
 * saves the slide through SugarRecord and calls downloadFinished on the context, which must
 * implement OnDownloadComplete. A connectivity receiver is registered in the constructor and
 * unregistered when the adapter is detached.
 */
package com.elrero.smartinsights.adapters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.downloader.PRDownloader;
import com.orm.SugarRecord;
import com.elrero.smartinsights.R;
import com.elrero.smartinsights.async.DownloadVideoTask;
import com.elrero.smartinsights.async.VideoInterface;
import com.elrero.smartinsights.interfaces.OnDownloadComplete;
import com.elrero.smartinsights.models.Slide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class DescargarsAdapter extends RecyclerView.Adapter<DescargarsAdapter.ViewHolder> {
    private ArrayList<Slide> mSlides;
    int mWidth;
    Context mContext;
    HashMap<String, Integer> pendingVideos = new HashMap<String, Integer>();
    /**
     * One flag per slide, filled with false for the list size at construction; the lists do not
     * follow later changes to the data set.
     */
    ArrayList<Boolean> progressCompleted = new ArrayList<>();
    ArrayList<Boolean> descargaCompleted = new ArrayList<>();
    /**
     * Maps fbkey to the holder currently bound to it, so download callbacks paint only the row now
     * showing that slide.
     */
    private HashMap<String, ViewHolder> boundHolders = new HashMap<>();
    private HashMap<String, Integer> shownProgress = new HashMap<>();
    /**
     * Holds the task for each fbkey; an entry is present from the first bind until an onError
     * removes it.
     */
    private HashMap<String, DownloadVideoTask> downloadTasks = new HashMap<>();

    public DescargarsAdapter(Context context, ArrayList<Slide> dataSet) {
        mContext = context;
        mSlides = dataSet;
        for (int x = 0; x < mSlides.size(); x++) {
            progressCompleted.add(false);
            descargaCompleted.add(false);
        }
        // Registered once per adapter instance; the matching unregister is in
        // onDetachedFromRecyclerView.
        mContext.registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        mContext.unregisterReceiver(networkChangeReceiver);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public LinearLayout mainHolder;
        public ProgressBar progressBar;
        public TextView fileTitle, tvProgreso;
        public Button buttonCancelOne, buttonOne;

        public ViewHolder(View itemView) {
            super(itemView);
            mainHolder = (LinearLayout) itemView.findViewById(R.id.mainHolder);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            fileTitle = (TextView) itemView.findViewById(R.id.fileTitle);
            tvProgreso = (TextView) itemView.findViewById(R.id.tvProgreso);

            buttonCancelOne = (Button) itemView.findViewById(R.id.buttonCancelOne);
            buttonOne = (Button) itemView.findViewById(R.id.buttonOne);
            mainHolder.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(itemView, getPosition());
            }
        }
    }

    OnItemClickListener mItemClickListener;

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    @Override
    public int getItemCount() {
        return mSlides.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_download, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Slide slide = mSlides.get(position);
        holder.fileTitle.setText(slide.getTipo().toUpperCase()+"-"+slide.getFbkey());
        String fileName = "";
        String folderUser = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + mContext.getResources().getString(R.string.app_name) + "/slider";
        // "imagen" gives img_<fbkey>.jpg and "video" gives video_<fbkey>.mp4; any other type
        // leaves fileName as the empty string.
        if (slide.getTipo().equals("imagen")) {
            fileName = "img_" + slide.getFbkey() + ".jpg";
        } else if (slide.getTipo().equals("video")) {
            fileName = "video_" + slide.getFbkey() + ".mp4";
        }

        final String key = slide.getFbkey();
        // Drops this holder from the key it showed before recycling, so callbacks for the old
        // slide no longer reach it, then maps it to the new key.
        boundHolders.values().remove(holder);
        boundHolders.put(key, holder);
        Integer shown = shownProgress.get(key);
        // Restores the last reported progress, or 0 if the slide has reported none yet.
        holder.progressBar.setProgress(shown != null ? shown : 0);

        // The first bind of a slide starts a DownloadVideoTask for its URL. Its callbacks update
        // the holder currently bound to that slide.
        if (!downloadTasks.containsKey(key)) {
        DownloadVideoTask task = new DownloadVideoTask(mContext,fileName, new VideoInterface() {
            @Override
            public void onSucces() {
                SugarRecord.save(slide);
                pendingVideos.remove(slide.getFbkey());
                OnDownloadComplete onDownloadComplete = (OnDownloadComplete)mContext;
                onDownloadComplete.downloadFinished();
                // Recording 100 makes a later rebind show the finished state even though the
                // callback only reached the holder bound at that moment.
                shownProgress.put(key, 100);
                ViewHolder current = boundHolders.get(key);
                if (current != null) {
                    current.progressBar.setProgress(100);
                }
            }
            @Override
            public void setProgres(int Progress) {

                shownProgress.put(key, Progress);
                ViewHolder current = boundHolders.get(key);
                if (current != null) {
                    current.progressBar.setProgress(Progress);
                }
            }
            @Override
            public void onError() {
                // Removing the task lets the next bind of this slide start a fresh download.
                downloadTasks.remove(key);
            }
        });
        downloadTasks.put(key, task);
        task.execute(slide.getUrl());
        }

        holder.buttonCancelOne .setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stops this row's download; a cancelled slide is not started again.
                DownloadVideoTask task = downloadTasks.get(key);
                // cancel(false) does not interrupt a running thread. The task stays in
                // downloadTasks, so later binds skip restarting it. notifyDataSetChanged then
                // rebinds every row.
                if (task != null) task.cancel(false);
                DescargarsAdapter.this.notifyDataSetChanged();
            }
        });
    }


    private void cancelResumeTasks() {
        // Cancels every download queued in the PRDownloader library, not just one row's.
        PRDownloader.cancelAll();
    }

    /**
     * For example, 1572864 and 10485760 bytes give "1.50Mb/10.00Mb".
     */
    public static String getProgressDisplayLine(long currentBytes, long totalBytes) {
        return getBytesToMBString(currentBytes) + "/" + getBytesToMBString(totalBytes);
    }

    private static String getBytesToMBString(long bytes) {
        // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale.
        return String.format(Locale.ENGLISH, "%.2fMb", bytes / (1024.00 * 1024.00));
    }

    /**
     * Forwards each connectivity-change broadcast to verifyNetworkActivity.
     */
    BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            verifyNetworkActivity(context, intent);
        }
    };

    private void verifyNetworkActivity(Context context, Intent intent) {
    }
}
