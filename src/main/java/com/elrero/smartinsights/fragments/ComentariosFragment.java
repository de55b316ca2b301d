/*
 * Loads the text comments for one survey question and lists them, with a blocking progress dialog
 * while the read runs. onCreate takes the question, survey, company, scope ids, the scope level
 * (tipo) and an optional date range from the arguments. onCreateView reads the survey's comment
 * summaries once from the Firebase Realtime Database, filtered by date only when both bounds are
 * set. Each summary record is walked down to the chosen scope and question, and every string found
 * there becomes a Resultado. When the read finishes, procesarResultados closes the dialog and
 * binds the collected comments; a cancelled read only closes the dialog.
 */
package com.elrero.smartinsights.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.elrero.smartinsights.R;
import com.elrero.smartinsights.adapters.RespuestaTextoAdapter;
import com.elrero.smartinsights.models.Comentario;
import com.elrero.smartinsights.models.Resultado;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ComentariosFragment extends Fragment {

    private StaggeredGridLayoutManager mStaggeredLayoutManager;

    RecyclerView listadoComentarios;
    TextView mEmptyTv;
    TextView tituloPreguntaTV;

    List<Comentario> comentarios;

    /**
     * The defaults below are replaced in onCreate whenever arguments exist. Bundle.getString
     * returns null for any key that is absent.
     */
    String preguntaid="uid";
    String encuestauid="uid";
    String tipoPregunta="tipo";
    String tipo ="tipo";
    String regionuid ="uid";
    String distritouid ="uid";
    String sucursaluid ="uid";
    String empresauid ="uid";
    String preguntaText="texto";


    /**
     * A value of 0 means no bound. Each is set only when its argument is present and positive.
     */
    Long inDate = 0L;
    Long finDate = 0L;

    /**
     * Comments collected by one load. The listener fills this list and procesarResultados reads
     * it.
     */
    List<Resultado> resultados = new ArrayList<>();
    /**
     * Default database instance; each load starts from its root reference.
     */
    FirebaseDatabase mDatabase = FirebaseDatabase.getInstance();

    /**
     * Shown from the start of the load until the read completes or is cancelled.
     */
    private ProgressDialog mProgressDialog;

    Integer totalResultados = 0;

    public ComentariosFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle != null) {
            preguntaid = bundle.getString("preguntauid");
            encuestauid = bundle.getString("encuestauid");
            tipoPregunta = bundle.getString("preguntatipo");
            // tipo decides which summary level onDataChange reads: region, distrito, sucursal or
            // general. Any other value collects nothing, and the empty state stays.
            tipo = bundle.getString("tipo");
            preguntaText = bundle.getString("preguntatexto");
            regionuid = bundle.getString("regionuid");
            distritouid = bundle.getString("distritouid");
            sucursaluid = bundle.getString("sucursaluid");
            empresauid = bundle.getString("empresauid");
            // get() is checked first because getLong returns 0 for a missing key. A value of 0 or
            // less leaves the field at 0.
            if (bundle.get("in_date") != null && bundle.getLong("in_date") > 0){
                inDate = bundle.getLong("in_date");
            }

            if (bundle.get("fin_date") != null && bundle.getLong("fin_date") > 0){
                finDate = bundle.getLong("fin_date");
            }

        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_comentarios, container, false);

    listadoComentarios= (RecyclerView) v.findViewById(R.id.listadoComentarios);
    mEmptyTv = (TextView) v.findViewById(R.id.emptyDataTV);

    // One column in vertical orientation (1), so the staggered grid behaves as a plain list.
    mStaggeredLayoutManager = new StaggeredGridLayoutManager(1, 1);
    listadoComentarios.setLayoutManager(mStaggeredLayoutManager);


        // Not cancelable. It is dismissed once data has arrived or the read is cancelled.
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setTitle("ESPERE");
        mProgressDialog.setMessage("Obteniendo datos");
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();


        // The list is a field that outlives the view. It is emptied before each load so that
        // recreating the view does not add the same comments twice.
        resultados.clear();
        DatabaseReference mainRef = mDatabase.getReference();
        // The date-filtered query is used only when both bounds are positive. If only one bound is
        // set, the whole survey summary is read.
        if (inDate > 0 && finDate > 0) {
            // Reads resumen_comentarios/<empresauid>/<encuestauid> once. It is limited to children
            // whose fecha lies between inDate and finDate, both ends inclusive. A single-value
            // listener fires once and is then removed, so later changes in the database do not
            // reach this list.
            mainRef.child("resumen_comentarios")
                    .child(empresauid).child(encuestauid)
                    .orderByChild("fecha").startAt(inDate).endAt(finDate)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            // An absent node, or one with no children, skips the loop.
                            // procesarResultados still runs afterwards to dismiss the dialog.
                            if ((dataSnapshot.getValue() != null && dataSnapshot.getChildrenCount() > 0)) {
                                for (DataSnapshot child : dataSnapshot.getChildren()) {
                                    // Each child is one summary record, read as a map keyed by
                                    // level name.
                                    HashMap<String, Object> resumen = (HashMap<String, Object>) child.getValue();

                                    // For region the path walked is
                                    // record.region[regionuid][preguntaid], whose values are
                                    // comment strings. For example, with regionuid R1 and
                                    // preguntaid P1, a record holding region {R1: {P1: {a: "ok",
                                    // b: "slow"}}} adds two Resultados. A missing key at any level
                                    // skips that record without error.
                                    if (tipo.equals("region")) {
                                        //Tipo REGION
                                        if (resumen.get("region") != null && resumen.get("region") instanceof HashMap) {
                                            HashMap<String, Object> resumenRegion = (HashMap<String, Object>) resumen.get("region");
                                            if (resumenRegion.get(regionuid) != null) {
                                                HashMap<String, Object> resumenRId = (HashMap<String, Object>) resumenRegion.get(regionuid);
                                                if (resumenRId.get(preguntaid) != null) {
                                                    HashMap<String, Object> resumenRPId = (HashMap<String, Object>) resumenRId.get(preguntaid);
                                                    if (resumenRPId.keySet().size() > 0) {
                                                        for (String key : resumenRPId.keySet()) {
                                                            Resultado resultado = new Resultado();
                                                            // Each value under the question is cast to String.
                                                            // The list order follows the map's iteration order,
                                                            // not any field of the data.
                                                            resultado.setRespuesta((String) resumenRPId.get(key));
                                                            resultados.add(resultado);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else if (tipo.equals("distrito")) {
                                        // Same walk under distrito, keyed by distritouid and then
                                        // preguntaid.
                                        if (resumen.get("distrito") != null && resumen.get("distrito") instanceof HashMap) {
                                            HashMap<String, Object> resumenDistrito = (HashMap<String, Object>) resumen.get("distrito");
                                            if (resumenDistrito.get(distritouid) != null) {
                                                HashMap<String, Object> resumenDId = (HashMap<String, Object>) resumenDistrito.get(distritouid);
                                                if (resumenDId.get(preguntaid) != null) {
                                                    HashMap<String, Object> resumenPId = (HashMap<String, Object>) resumenDId.get(preguntaid);
                                                    if (resumenPId.keySet().size() > 0) {
                                                        for (String key : resumenPId.keySet()) {
                                                            Resultado resultado = new Resultado();
                                                            resultado.setRespuesta((String) resumenPId.get(key));
                                                            resultados.add(resultado);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else if (tipo.equals("sucursal")) {
                                        // Same walk under sucursal, keyed by sucursaluid and then
                                        // preguntaid.
                                        if (resumen.get("sucursal") != null && resumen.get("sucursal") instanceof HashMap) {
                                            HashMap<String, Object> resumenSucursal = (HashMap<String, Object>) resumen.get("sucursal");
                                            if (resumenSucursal.get(sucursaluid) != null) {
                                                HashMap<String, Object> resumenSId = (HashMap<String, Object>) resumenSucursal.get(sucursaluid);
                                                if (resumenSId.get(preguntaid) != null) {
                                                    HashMap<String, Object> resumenSPId = (HashMap<String, Object>) resumenSId.get(preguntaid);
                                                    if (resumenSPId.keySet().size() > 0) {
                                                        for (String key : resumenSPId.keySet()) {
                                                            Resultado resultado = new Resultado();
                                                            resultado.setRespuesta((String) resumenSPId.get(key));
                                                            resultados.add(resultado);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else if (tipo.equals("general")) {
                                        // The general level has one fixed child key, h1, where the
                                        // other levels have a scope id; below it the path again
                                        // continues by preguntaid.
                                        if (resumen.get("general") != null) {
                                            HashMap<String, Object> resumenGeneral = (HashMap<String, Object>) resumen.get("general");
                                            if (resumenGeneral.get("h1") != null) {
                                                HashMap<String, Object> resumenGId = (HashMap<String, Object>) resumenGeneral.get("h1");
                                                if (resumenGId.get(preguntaid) != null) {
                                                    HashMap<String, Object> resumenGPId = (HashMap<String, Object>) resumenGId.get(preguntaid);
                                                    if (resumenGPId.keySet().size() > 0) {
                                                        for (String key : resumenGPId.keySet()) {
                                                            Resultado resultado = new Resultado();
                                                            resultado.setRespuesta((String) resumenGPId.get(key));
                                                            resultados.add(resultado);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Runs once, after every record has been walked, so the adapter is
                            // built once with all collected comments.
                            procesarResultados();
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // On a cancelled read only the dialog is closed, and the list gets no
                            // adapter.
                            mProgressDialog.dismiss();
                        }
                    });
        } else { //buscar normal

            // Without a date range the whole summary node of the survey is read once. The parsing
            // that follows matches the filtered branch exactly.
            mainRef.child("resumen_comentarios")
                    .child(empresauid).child(encuestauid)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            // Same emptiness check as the filtered branch; procesarResultados runs
                            // even when no record exists.
                            if ((dataSnapshot.getValue() != null && dataSnapshot.getChildrenCount() > 0)) {
                                for (DataSnapshot child : dataSnapshot.getChildren()) {
                                    HashMap<String, Object> resumen = (HashMap<String, Object>) child.getValue();

                                    if (tipo.equals("region")) {
                                        //Tipo REGION
                                        if (resumen.get("region") != null && resumen.get("region") instanceof HashMap) {
                                            HashMap<String, Object> resumenRegion = (HashMap<String, Object>) resumen.get("region");
                                            if (resumenRegion.get(regionuid) != null) {
                                                HashMap<String, Object> resumenRId = (HashMap<String, Object>) resumenRegion.get(regionuid);
                                                if (resumenRId.get(preguntaid) != null) {
                                                    HashMap<String, Object> resumenRPId = (HashMap<String, Object>) resumenRId.get(preguntaid);
                                                    if (resumenRPId.keySet().size() > 0) {
                                                        for (String key : resumenRPId.keySet()) {
                                                            Resultado resultado = new Resultado();
                                                            resultado.setRespuesta((String) resumenRPId.get(key));
                                                            resultados.add(resultado);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else if (tipo.equals("distrito")) {
                                        if (resumen.get("distrito") != null && resumen.get("distrito") instanceof HashMap) {
                                            HashMap<String, Object> resumenDistrito = (HashMap<String, Object>) resumen.get("distrito");
                                            if (resumenDistrito.get(distritouid) != null) {
                                                HashMap<String, Object> resumenDId = (HashMap<String, Object>) resumenDistrito.get(distritouid);
                                                if (resumenDId.get(preguntaid) != null) {
                                                    HashMap<String, Object> resumenPId = (HashMap<String, Object>) resumenDId.get(preguntaid);
                                                    if (resumenPId.keySet().size() > 0) {
                                                        for (String key : resumenPId.keySet()) {
                                                            Resultado resultado = new Resultado();
                                                            resultado.setRespuesta((String) resumenPId.get(key));
                                                            resultados.add(resultado);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else if (tipo.equals("sucursal")) {
                                        if (resumen.get("sucursal") != null && resumen.get("sucursal") instanceof HashMap) {
                                            HashMap<String, Object> resumenSucursal = (HashMap<String, Object>) resumen.get("sucursal");
                                            if (resumenSucursal.get(sucursaluid) != null) {
                                                HashMap<String, Object> resumenSId = (HashMap<String, Object>) resumenSucursal.get(sucursaluid);
                                                if (resumenSId.get(preguntaid) != null) {
                                                    HashMap<String, Object> resumenSPId = (HashMap<String, Object>) resumenSId.get(preguntaid);
                                                    if (resumenSPId.keySet().size() > 0) {
                                                        for (String key : resumenSPId.keySet()) {
                                                            Resultado resultado = new Resultado();
                                                            resultado.setRespuesta((String) resumenSPId.get(key));
                                                            resultados.add(resultado);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else if (tipo.equals("general")) {
                                        if (resumen.get("general") != null) {
                                            HashMap<String, Object> resumenGeneral = (HashMap<String, Object>) resumen.get("general");
                                            if (resumenGeneral.get("h1") != null) {
                                                HashMap<String, Object> resumenGId = (HashMap<String, Object>) resumenGeneral.get("h1");
                                                if (resumenGId.get(preguntaid) != null) {
                                                    HashMap<String, Object> resumenGPId = (HashMap<String, Object>) resumenGId.get(preguntaid);
                                                    if (resumenGPId.keySet().size() > 0) {
                                                        for (String key : resumenGPId.keySet()) {
                                                            Resultado resultado = new Resultado();
                                                            resultado.setRespuesta((String) resumenGPId.get(key));
                                                            resultados.add(resultado);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Called after the loop here as well, so both branches finish through
                            // the same display step.
                            procesarResultados();
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            mProgressDialog.dismiss();
                        }
                    });
        }

        return v;
    }

    /**
     * Closes the wait dialog. When at least one comment was collected, it hides the empty-state
     * text and binds the comments to the list through RespuestaTextoAdapter. With none, the empty
     * text is left as the layout set it and no adapter is attached.
     */
    private void procesarResultados() {
        mProgressDialog.dismiss();
        // Because resultados is cleared before each load, this count covers only the current read.
        if (resultados.size() > 0){
            mEmptyTv.setVisibility(View.INVISIBLE);
            RespuestaTextoAdapter adapter = new RespuestaTextoAdapter(getContext(),resultados);
            listadoComentarios.setAdapter(adapter);
        }
    }

}
