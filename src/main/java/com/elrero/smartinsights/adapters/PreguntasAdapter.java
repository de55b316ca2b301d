/*
 * Lists survey questions, each row showing the question text, a label for its type and a tinted
 * icon for that type, and reports taps through OnItemClickListener. getTipoText and
 * getBitmapFromPreguntaTipo switch on the same type strings to pick the label and the drawable. A
 * type neither switch knows gives an empty label and a null bitmap, which leaves the icon blank. A
 * null type throws a NullPointerException in the string switch.
 */
package com.elrero.smartinsights.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrero.smartinsights.R;
import com.elrero.smartinsights.models.Question;

import java.util.List;

public class PreguntasAdapter extends RecyclerView.Adapter<PreguntasAdapter.ViewHolder> {
    private List<Question> mPreguntas;
    Context mContext;

    /**
     * Keeps the caller's list itself, so changes to it show after a notify call.
     */
    public PreguntasAdapter(Context context, List<Question> dataSet) {
        mContext = context;
        mPreguntas = dataSet;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public LinearLayout mainHolder;
        public TextView tipoPreguntaTV;
        public TextView textoPreguntaTV;
        public ImageView preguntaIV;
        public TextView encuestaDescripcion;
        public CardView card;

        public ViewHolder(View itemView) {
            super(itemView);
            mainHolder = (LinearLayout) itemView.findViewById(R.id.mainHolder);
            tipoPreguntaTV = (TextView) itemView.findViewById(R.id.tipoPreguntaTV);
            textoPreguntaTV = (TextView) itemView.findViewById(R.id.textoPreguntaTV);
            preguntaIV = (ImageView) itemView.findViewById(R.id.preguntaIV);
            card = (CardView) itemView.findViewById(R.id.placeCard);
            mainHolder.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                // Passes the row view and its adapter position at click time.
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
        return mPreguntas.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_pregunta, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Question pregunta = mPreguntas.get(position);


        // The question text goes into tipoPreguntaTV and the type label into textoPreguntaTV.
        holder.tipoPreguntaTV.setText(pregunta.getTexto());
        holder.textoPreguntaTV.setText(getTipoText(pregunta.getTipo()));
        // Decodes a new bitmap from resources on every bind; an unknown type sets null and clears
        // the icon.
        holder.preguntaIV.setImageBitmap(getBitmapFromPreguntaTipo(pregunta.getTipo()));
        holder.preguntaIV.setColorFilter(0xffdddddd, PorterDuff.Mode.SRC_IN);
        // An ImageView holds a single color filter, so this one replaces the grey set just above.
        // SRC_IN keeps the icon's shape and paints it in this colour.
        holder.preguntaIV.setColorFilter(Color.parseColor("#c21f5c"), PorterDuff.Mode.SRC_IN);
        if (pregunta.getTipo().equals("nps")) {

        }
    }

    /**
     * Maps a type code to its display label, for example "escala" to "ESCALA 1-10". Codes not
     * listed return the empty string.
     */
    private String getTipoText(String tipo) {
        String tipoPregunta = "";
        switch (tipo) {
            case "multiple":
                tipoPregunta = "OPCION MULTIPLE";
                break;
            case "multipleurl":
                tipoPregunta = "OPCION MULTIPLE CON IMÁGENES";
                break;
            case "multiple_acuerdo":
                tipoPregunta = "MULTIPLE ACUERDO";
                break;
            case "unica":
                tipoPregunta = "OPCION ÚNICA";
                break;
            case "unicaurl":
                tipoPregunta = "OPCION ÚNICA CON IMÁGENES";
                break;
            case "escala":
                tipoPregunta = "ESCALA 1-10";
                break;
            case "smile":
                tipoPregunta = "SMILE SCALE";
                break;
            case "smile_comentario":
                tipoPregunta = "SMILE SCALE CON COMENTARIO";
                break;
            case "texto":
                tipoPregunta = "TEXTO";
                break;
            case "nps":
                tipoPregunta = "NPS (Next promoter score)";
                break;
            case "accion":
                tipoPregunta = "LLAMADA A LA ACCION";
                break;
            case "mensaje":
                tipoPregunta = "MENSAJE";
                break;
        }
        return tipoPregunta;
    }

    /**
     * Decodes the icon for a type code on each call, with no caching. Several codes share an icon:
     * multiple and multipleurl, unica and unicaurl, smile and smile_comentario, texto and mensaje.
     * Unknown codes return null.
     */
    private Bitmap getBitmapFromPreguntaTipo(String tipo) {
        Bitmap iconImage = null;
        switch (tipo) {
            case "multiple":
                iconImage = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icc_multiple);
                break;
            case "multipleurl":
                iconImage = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icc_multiple);
                break;
            case "multiple_acuerdo":
                iconImage = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icc_customer);
                break;
            case "unica":
                iconImage = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icc_single);
                break;
            case "unicaurl":
                iconImage = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icc_single);
                break;
            case "escala":
                iconImage = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icc_scaleten);
                break;
            case "smile":
                iconImage = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icc_smile);
                break;
            case "smile_comentario":
                iconImage = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icc_smile);
                break;
            case "texto":
                iconImage = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icc_coment);
                break;
            case "nps":
                iconImage = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icc_nps);
                break;
            case "accion":
                iconImage = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icc_web);
                break;
            case "mensaje":
                iconImage = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icc_coment);
                break;
        }
        return iconImage;
    }
}
