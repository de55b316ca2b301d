/*
 * Binds each survey question to a row of row_table_consolidado and fills the row's FrameLayout
 * with a results-table fragment chosen by question type. onBindViewHolder first removes the
 * fragment the recycled container held. It then renumbers the container to position + 1 and adds
 * the new fragment to that id through the activity's fragment manager. Every row's arguments are
 * copied from one shared bundle after the question's type and text are written into it. Row clicks
 * pass through the ViewHolder to an optional OnItemClickListener with the row's position.
 */
package com.elrero.smartinsights.consolidado;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.elrero.smartinsights.R;
import com.elrero.smartinsights.models.Question;
import com.elrero.smartinsights.tablefragments.ResultadosEscalaFragment;
import com.elrero.smartinsights.tablefragments.ResultadosSmileScaleFragment;
import com.elrero.smartinsights.tablefragments.TableResultadosFragment;
import com.elrero.smartinsights.tablefragments.TableResultadosImagenFrament;
import com.elrero.smartinsights.tablefragments.TableResultadosMultiAcuerdoFragment;

import java.util.List;

public class ConsolidadoTableAdapter extends RecyclerView.Adapter<ConsolidadoTableAdapter.ViewHolder> {

    /**
     * The caller's list, held as given; getItemCount and binding read it directly, so a change to
     * it needs a notify call on the adapter.
     */
    private List<Question> mPreguntas;

    Bundle mBundle;
    OnItemClickListener mItemClickListener;
    Context mContext;
    ConsolidadoActivity mActivity;


    /**
     * context must be a ConsolidadoActivity, because binding casts it to reach the fragment
     * manager. bundle is kept as given and written into on every bind, so the caller's object
     * changes too.
     */
    public ConsolidadoTableAdapter(Context context, List<Question> preguntas, Bundle bundle) {
        mContext=context;
        mPreguntas=preguntas;
        mBundle=bundle;

    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }



    public int getItemCount() {
        return mPreguntas.size();
    }

    public ConsolidadoTableAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Each new row inflates a fresh layout, so its container starts with the id
        // R.id.consolidadoContainer until its first bind renumbers it.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_table_consolidado, viewGroup, false);
        return new ConsolidadoTableAdapter.ViewHolder(v);
    }

    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        Question p=mPreguntas.get(i);
        String tipo=p.getTipo();

        // Container id: the row's position plus one, the same id given to the row's container below.
        int max=9999;

        // Example: the row at position 3 gets container id 4, and its table fragment is added to
        // the view with id 4.
        int id = i + 1;

        // mBundle is one object shared by every row, so these keys hold the values of the most
        // recently bound row. Each fragment added here gets its own copy as arguments.
        mBundle.putString("preguntatipo",p.getTipo());
        mBundle.putString("preguntatexto",p.getTexto());
        // The copy is taken after the two puts, so it snapshots this row's type and text. Later
        // binds writing into mBundle don't change it, and the nps flag below goes only into this
        // copy.
        Bundle args = new Bundle(mBundle);

        // Remove the fragment this container held from an earlier bind.
        FragmentManager manager = ((ConsolidadoActivity) mContext).getSupportFragmentManager();
        // The lookup uses the container's id before renumbering: the layout id on a first bind, or
        // the id from the holder's last position on reuse. Example: a holder last bound at
        // position 7 is looked up under id 8 even when it is now bound at position 2.
        Fragment previo = manager.findFragmentById(viewHolder.mediaContainer.getId());
        if (previo != null) {
            // commit() schedules the removal rather than running it at once, like the add below,
            // and the pending transactions run in the order they were committed.
            manager.beginTransaction().remove(previo).commit();
        }

        // Renumbered after the lookup, so the next bind of this holder finds the fragment added
        // now under this id.
        viewHolder.mediaContainer.setId(i+1);

        // getTipo() must be non-null. Types with no branch here, such as "smile_comentario",
        // "texto", "accion" and "mensaje", leave the container empty after the removal above.
        if (tipo.equals("unica")||tipo.equals("multiple")){
            FragmentManager fragmentManager = ((ConsolidadoActivity) mContext).getSupportFragmentManager();
            Fragment fragment = new TableResultadosFragment();
            fragment.setArguments(args);
            fragmentManager.beginTransaction().add(id, fragment).commit();
        } else if (tipo.equals("unicaurl")||tipo.equals("multipleurl")) {
            FragmentManager fragmentManager = ((ConsolidadoActivity) mContext).getSupportFragmentManager();
            Fragment fragment = new TableResultadosImagenFrament();
            fragment.setArguments(args);
            fragmentManager.beginTransaction().add(id, fragment).commit();
        }else if (tipo.equals("multiple_acuerdo")){
            FragmentManager fragmentManager = ((ConsolidadoActivity) mContext).getSupportFragmentManager();
            Fragment fragment = new TableResultadosMultiAcuerdoFragment();
            fragment.setArguments(args);
            fragmentManager.beginTransaction().add(id, fragment).commit();
        }else if (tipo.equals("escala")){
            FragmentManager fragmentManager = ((ConsolidadoActivity) mContext).getSupportFragmentManager();
            Fragment fragment = new ResultadosEscalaFragment();
            fragment.setArguments(args);
            fragmentManager.beginTransaction().add(id, fragment).commit();
        }else if (tipo.equals("nps")){
            // "nps" reuses the scale table, with the "nps" flag set in its own arguments.
            args.putBoolean("nps",true);
            FragmentManager fragmentManager = ((ConsolidadoActivity) mContext).getSupportFragmentManager();
            Fragment fragment = new ResultadosEscalaFragment();
            fragment.setArguments(args);
            fragmentManager.beginTransaction().add(id, fragment).commit();
        }else if (tipo.equals("smile")){
            FragmentManager fragmentManager = ((ConsolidadoActivity) mContext).getSupportFragmentManager();
            Fragment fragment = new ResultadosSmileScaleFragment();
            fragment.setArguments(args);
            fragmentManager.beginTransaction().add(id, fragment).commit();
        }

    }

    /**
     * Maps a question type to its upper-case display label; an unlisted type falls to default and
     * returns an empty string. tipo must be non-null, as a switch on a null String throws.
     */
    private String getTipoText(String tipo){
        String texto="";
        switch (tipo){
            case "unica":
                texto="OPCION \u00daNICA";
                break;
            case "unicaurl":
                texto="OPCION \u00daNICA CON IM\u00c1GENES";
                break;
            case "multiple":
                texto="OPCION MULTIPLE";
                break;
            case "multiple_acuerdo":
                texto="MULTIPLE ACUERDO";
                break;
            case "multipleurl":
                texto="OPCION MULTIPLE CON IM\u00c1GENES";
                break;
            case "smile":
                texto="SMILE SCALE";
                break;
            case "smile_comentario":
                texto="SMILE SCALE CON COMENTARIO";
                break;
            case "texto":
                texto="TEXTO";
                break;
            case "escala":
                texto="ESCALA 1-10";
                break;
            case "accion":
                texto="LLAMADA A LA ACCION";
                break;
            case "mensaje":
                texto="MENSAJE";
                break;
            case "nps":
                texto="NPS (Next promoter score)";
                break;
            default:
                break;
        }
        return texto;
    }

    /**
     * Decodes a new Bitmap from the type's drawable on every call, with no caching. Some types
     * share a drawable ("unica" and "unicaurl", "texto" and "mensaje"), and an unlisted type
     * returns null, so callers must handle a missing icon.
     */
    private Bitmap getBitmapFromPreguntaTipo(String tipo){
        Bitmap icon;
        switch (tipo){
            case "unica":
                icon=BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icc_single);
                break;
            case "unicaurl":
                icon=BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icc_single);
                break;
            case "multiple":
                icon=BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icc_multiple);
                break;
            case "multipleurl":
                icon=BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icc_multiple);
                break;
            case "multiple_acuerdo":
                icon=BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icc_customer);
                break;
            case "smile":
                icon=BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icc_smile);
                break;
            case "smile_comentario":
                icon=BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icc_smile);
                break;
            case "texto":
                icon=BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icc_coment);
                break;
            case "escala":
                icon=BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icc_scaleten);
                break;
            case "accion":
                icon=BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icc_web);
                break;
            case "mensaje":
                icon=BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icc_coment);
                break;
            case "nps":
                icon=BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icc_nps);
                break;
            default:
                icon=null;
                break;
        }
        return icon;
    }





    /**
     * An inner class, so its click handler can reach the adapter's mItemClickListener;
     * mediaContainer is the FrameLayout that onBindViewHolder renumbers and fills.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener
    {
        public LinearLayout mainHolder;
        FrameLayout mediaContainer;

        public ViewHolder(View itemView) {
            super(itemView);

            mainHolder=(LinearLayout)itemView.findViewById(R.id.mainHolder);
            mediaContainer=(FrameLayout)itemView.findViewById(R.id.consolidadoContainer);

            mainHolder.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // The listener is optional; with none set, a click does nothing. Otherwise it receives
            // the whole row view and the holder's position.
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(itemView,this.getPosition());
            }
        }

    }








    /**
     * Callback for row clicks; view is the row's item view, not the inner LinearLayout that
     * received the click.
     */
    public interface OnItemClickListener {
        public void onItemClick(View view , int position);
    }

}
