/*
 * Shows a list of Respuesta answers as tappable rows, each with the answer text in upper case and
 * an optional image. Tapping a row flips its highlight, which is kept per position in isClicked so
 * a recycled row is repainted correctly on rebind. When tipo is "unica", the first tap also hands
 * the answer to the host context after a short delay and blocks every later tap through
 * isAvailable. Images load from a cached file on external storage when it exists. Otherwise they
 * load from the answer's URL, and DownloadAssetTask writes that same cache file for the next bind.
 */
package com.elrero.smartinsights.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.elrero.smartinsights.R;
import com.elrero.smartinsights.async.DownloadAssetTask;
import com.elrero.smartinsights.interfaces.OnSingleChoiceQuestionAnswered;
import com.elrero.smartinsights.models.Respuesta;

import java.io.File;
import java.util.ArrayList;

public class SingleChoiceAdapter extends RecyclerView.Adapter<SingleChoiceAdapter.ViewHolder>{

    private String preguntaKey;
    private ArrayList<Respuesta> mRespuestas;
    /**
     * Holds one flag per answer, filled with false in the constructor. mRespuestas must not grow
     * after construction, or isClicked.get(position) goes out of range.
     */
    private ArrayList<Boolean> isClicked = new ArrayList<>();
    Context mContext;
    int mWidth;
    /**
     * Cleared after the first tap in "unica" mode; once it is false, every row's click handler
     * returns at once.
     */
    private boolean isAvailable = true;
    private String mFBid;
    private String tipo;
    /**
     * When is_Idioma is true, the chosen answer's fbid is stored under idioma_uid before the host
     * is called.
     */
    boolean is_Idioma, isIdioma = false;

    public SingleChoiceAdapter(Context mContext, ArrayList<Respuesta> respuestas, String tipo,String id,String preguntaKey, boolean is_Idioma){
        this.mContext = mContext;
        mRespuestas = respuestas;
        this.tipo = tipo;
        mFBid = id;

        for (int i = 0; i<mRespuestas.size(); i++){
            isClicked.add(false);
        }
        this.preguntaKey = preguntaKey;
        this.is_Idioma = is_Idioma;
    }

    OnItemClickListener mItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    @Override
    public int getItemCount() {
        return mRespuestas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public LinearLayout mainHolder;
        public TextView promoName;
        public ImageView promoImage;
        public CardView card;

        public ViewHolder(View v) {
            super(v);
            mainHolder = (LinearLayout) v.findViewById(R.id.mainHolder);
            promoName = (TextView) v.findViewById(R.id.promoName);
            promoImage = (ImageView) v.findViewById(R.id.promoImage);
            card = (CardView) v.findViewById(R.id.placeCard);
            mainHolder.setOnClickListener(this);

        }
        @Override
        public void onClick(View v) {

            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(this.itemView, this.getPosition());
            }

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_respueta, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        final Respuesta respuesta = mRespuestas.get(position);
        viewHolder.promoName.setText(respuesta.getTexto().toUpperCase());
        // Grey #737373 marks a selected row and white an unselected one. Setting the colour on
        // every bind keeps a recycled view from showing another row's state.
        viewHolder.mainHolder.setBackgroundColor(Color.parseColor(isClicked.get(position) ? "#737373" : "#ffffff"));

        viewHolder.mainHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAvailable){
                    return;
                }
                // Example with tipo "unica": the first tap on row 2 sets isClicked[2] to true,
                // paints it grey, calls showNextFragment and clears isAvailable, so a second tap
                // on any row does nothing. With any other tipo, taps keep toggling rows freely.
                if (!isClicked.get(position)){
                    viewHolder.mainHolder.setBackgroundColor(Color.parseColor("#737373"));
                    isClicked.set(position, true);
                }else{
                    viewHolder.mainHolder.setBackgroundColor(Color.parseColor("#ffffff"));
                    isClicked.set(position, false);
                }

                if (tipo.equals("unica")){
                    showNextFragment(respuesta,position);
                    isAvailable = false;
                }
            }
        });

        if (respuesta.getUrl() != null && !respuesta.getUrl().equals("")){

            String extStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
            String dir = mContext.getResources().getString(R.string.app_name);
            // The name respuesta_<idcuestionario><preguntaKey><fbid>.jpg matches what
            // DownloadAssetTask writes for tipo "respuesta" and the same key, so a download
            // started here is found on the next bind.
            String imgFilePath = extStorageDirectory+"/"+dir+"/assets/"+"respuesta_"+respuesta.getIdcuestionario()+preguntaKey+respuesta.getFbid()+".jpg";
            File imgFile = new File(imgFilePath);

            if (imgFile.exists()){
                Picasso.with(mContext).load(imgFile).into(viewHolder.promoImage);
                isNetworkAvailable();
            }else {
                // The URL image is shown right away while the cache copy is fetched in the
                // background, and that fetch starts only when a connection is up.
                Picasso.with(mContext).load(respuesta.getUrl()).into(viewHolder.promoImage);
                if (isNetworkAvailable()){
                    new DownloadAssetTask(mContext,respuesta.getIdcuestionario()+preguntaKey+respuesta.getFbid(),"respuesta").execute(respuesta.getUrl());
                }
            }
        } else {
            // Cancelling the pending load and clearing the drawable keeps a recycled view from
            // showing the image of the answer it held before.
            Picasso.with(mContext).cancelRequest(viewHolder.promoImage);
            viewHolder.promoImage.setImageDrawable(null);
        }

    }

    /**
     * Returns true only when an active network exists and reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void showNextFragment(Respuesta current, final int position) {

        // The preference is written with apply, so it is saved asynchronously.
        if (is_Idioma){
            SharedPreferences.Editor editor = mContext.getSharedPreferences(mContext.getString(R.string.pref_name), Context.MODE_PRIVATE).edit();
            editor.putString("idioma_uid",mRespuestas.get(position).getFbid());
            editor.apply();
        }

        // mContext must implement OnSingleChoiceQuestionAnswered, or the cast throws when the
        // runnable runs. The host receives the answer's next key, its text and its fbid, plus the
        // id passed to the constructor.
        Runnable helpRunnable = new Runnable() {
            @Override
            public void run() {
                ((OnSingleChoiceQuestionAnswered) mContext).OnSingleChoiceQuestionAnswered(mRespuestas.get(position).getSiguiente(), mRespuestas.get(position).getTexto(), mRespuestas.get(position).getFbid(),mFBid);
            }
        };
        // The host is called 500 ms after the tap, after the highlight has been drawn. Handler()
        // binds to the looper of the calling thread, here the main thread that handled the click.
        new android.os.Handler().postDelayed(helpRunnable, 500);

    }
}
