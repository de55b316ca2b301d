/*
 * Lists companies with their name and logo and reports taps through OnItemClickListener. Each bind
 * first clears any pending Picasso load and image on the recycled holder. It then shows the logo
 * from a cached file under the app's external assets folder when that file exists, otherwise it
 * loads the logo URL with Picasso. In both cases, if a network is connected, it starts a
 * DownloadAssetTask for the logo URL with the company uid and "empresa". Rows whose logo is empty
 * keep a blank image.
 */
package com.elrero.smartinsights.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.elrero.smartinsights.models.Empresa;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EmpresasAdapter extends RecyclerView.Adapter<EmpresasAdapter.ViewHolder> {
    private List<Empresa> mEmpresas;
    int mWidth;
    Context mContext;
    private String mFBid;
    private ArrayList<Boolean> isClicked = new ArrayList<>();
    private String tipo;
    private boolean isAvailable = true;

    public EmpresasAdapter(Context context, List<Empresa> dataSet) {
        mContext = context;
        mEmpresas = dataSet;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public LinearLayout mainHolder;
        public TextView empresaName;
        public ImageView empresaLogo;
        public CardView card;

        public ViewHolder(View itemView) {
            super(itemView);
            mainHolder = (LinearLayout) itemView.findViewById(R.id.mainHolder);
            empresaName = (TextView) itemView.findViewById(R.id.empresaNombre);
            empresaLogo = (ImageView) itemView.findViewById(R.id.empresaLogo);
            card = (CardView) itemView.findViewById(R.id.placeCard);
            mainHolder.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                // Passes the row view and its adapter position at click time, which the listener
                // uses to index the company list.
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
        return mEmpresas.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_empresa, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Empresa empresa = mEmpresas.get(position);
        holder.empresaName.setText(empresa.getNombre());
        // Cancelling first stops a slow load started for the previous company in this recycled
        // holder from landing after the new image.
        Picasso.with(mContext).cancelRequest(holder.empresaLogo);
        holder.empresaLogo.setImageDrawable(null);
        // Rows whose logo is null or empty keep the cleared image.
        if (TextUtils.isEmpty(empresa.getLogo()) == false) {
            String folderUser =     Environment.getExternalStorageDirectory().getAbsolutePath()+ "/" + mContext.getResources().getString(R.string.app_name) + "/assets";
            // For uid "abc" this is <external storage>/<app_name>/assets/empresa_abc.jpg.
            String imgPath = folderUser + "/empresa_"+ empresa.getEmpresauid() + ".jpg";
            File imgFile = new File(imgPath);
            if (imgFile.exists()) {
                // Decodes the whole file on the UI thread; if it cannot be decoded the result is
                // null and the image stays blank.
                Bitmap myBitmap = BitmapFactory.decodeFile(imgPath);
                holder.empresaLogo.setImageBitmap(myBitmap);
                if (isNetworkAvailable()) {
                    // The download runs on every bind while online, even when a cached file is
                    // already shown.
                    new DownloadAssetTask(mContext, empresa.getEmpresauid(), "empresa").execute(empresa.getLogo());
                }
            } else {
                Picasso.with(mContext).load(empresa.getLogo())
                        .into(holder.empresaLogo);
                if (isNetworkAvailable()) {
                    new DownloadAssetTask(mContext, empresa.getEmpresauid(), "empresa").execute(empresa.getLogo());
                }
            }

        }
    }

    /**
     * True only when there is an active network and it reports connected; a missing active network
     * gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
