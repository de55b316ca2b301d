/*
 * Shows survey cards whose height follows the width given by the caller, with the survey name and
 * image, and reports taps through OnItemClickListener. Each bind sets the card height to half the
 * width. When the survey has an image URL it loads the cached file under the app's external assets
 * folder if present, otherwise the URL. While online it also starts a DownloadAssetTask with the
 * survey uid and "encuesta". A survey without an image gets its pending load cancelled and its
 * image cleared.
 */
package com.elrero.smartinsights.adapters;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.elrero.smartinsights.R;
import com.elrero.smartinsights.async.DownloadAssetTask;
import com.elrero.smartinsights.models.Encuesta;

import java.io.File;
import java.util.ArrayList;

public class EncuestasAdapter extends RecyclerView.Adapter<EncuestasAdapter.ViewHolder> {
    private ArrayList<Encuesta> mEncuestas;
    /**
     * Card width in pixels supplied by the caller; card heights are derived from it.
     */
    int mWidth = 0;
    Context mContext;

    public EncuestasAdapter(Context context, ArrayList<Encuesta> dataSet, int width) {
        mContext = context;
        mEncuestas = dataSet;
        mWidth = width;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public LinearLayout mainHolder;
        public TextView encuetasName;
        public ImageView encuestaLogo;
        public TextView encuestaDescripcion;
        public CardView card;

        public ViewHolder(View itemView) {
            super(itemView);
            mainHolder = (LinearLayout) itemView.findViewById(R.id.mainHolder);
            encuetasName = (TextView) itemView.findViewById(R.id.encuestaNombre);
            encuestaLogo = (ImageView) itemView.findViewById(R.id.encuestaLogo);
            encuestaDescripcion = (TextView) itemView.findViewById(R.id.encuestaDescripcion);
            card = (CardView) itemView.findViewById(R.id.placeCard);
            mainHolder.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                // Reports the row view and its adapter position at click time.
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
        return mEncuestas.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_encuesta, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Encuesta encuesta = mEncuestas.get(position);
        // Integer math with the multiply first: a width of 541 gives 541*5 = 2705, then /10 = 270
        // px.
        int h = mWidth * 5 / 10;
        holder.card.getLayoutParams().height = h; //height is ready
        // A new height in the existing layout params only takes effect after a layout pass, which
        // requestLayout schedules.
        holder.card.requestLayout();
        holder.encuetasName.setText(encuesta.getNombre());
        // A null or empty image clears the ImageView.
        if (TextUtils.isEmpty(encuesta.getImagen()) == false) {
            String folderUser = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + mContext.getResources().getString(R.string.app_name) + "/assets";
            // For uid "abc" this is <external storage>/<app_name>/assets/encuesta_abc.jpg.
            String imgPath = folderUser + "/encuesta_" + encuesta.getUid() + ".jpg";
            File imgFile = new File(imgPath);
            if (imgFile.exists()) {
                Picasso.with(mContext).load(imgFile)
                        .into(holder.encuestaLogo);
                if (isNetworkAvailable()) {
                    new DownloadAssetTask(mContext,encuesta.getUid(), "encuesta").execute(encuesta.getImagen());
                    // While online the URL load is issued after the file load for the same
                    // ImageView; Picasso keeps one request per target, so the URL image is the one
                    // that ends up shown.
                    Picasso.with(mContext).load(encuesta.getImagen())
                            .into(holder.encuestaLogo);
                }
            }else{
                Picasso.with(mContext).load(encuesta.getImagen())
                        .into(holder.encuestaLogo);
                if(isNetworkAvailable()){
                    new DownloadAssetTask(mContext,encuesta.getUid(), "encuesta").execute(encuesta.getImagen());
                }
            }
        } else {
            // Cancelling keeps an image requested for a survey previously bound to this holder
            // from appearing on a survey without one.
            Picasso.with(mContext).cancelRequest(holder.encuestaLogo);
            holder.encuestaLogo.setImageDrawable(null);
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
