/*
 * Shows a company's surveys in a one-column RecyclerView and offers, from the options menu, a
 * cascading region → district → branch picker that launches AgenteEncuestasActivity. onCreate
 * takes the company, type and location uids from the arguments. onCreateView takes one of two
 * paths. For type "sucursal_agente" it reads surveys already stored in Realm. For any other type
 * it wipes the stored surveys, questions and answers, then fetches the company's surveys once from
 * Firebase and keeps those that pass the type-specific is* filter. Parsed questions and answers
 * build up in mPreguntas and mAnswers until configureAdapter binds the list and saves them through
 * SugarRecord. Tapping a survey sends a bundle to the host activity, which must implement
 * OnEncuestaSelected.
 */
package com.elrero.smartinsights.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.orm.SugarRecord;
import com.elrero.smartinsights.R;
import com.elrero.smartinsights.activities.AgenteEncuestasActivity;
import com.elrero.smartinsights.adapters.EncuestasAdapter;
import com.elrero.smartinsights.async.DownloadAssetTask;
import com.elrero.smartinsights.interfaces.OnEncuestaSelected;
import com.elrero.smartinsights.models.Distrito;
import com.elrero.smartinsights.models.Encuesta;
import com.elrero.smartinsights.models.Question;
import com.elrero.smartinsights.models.Region;
import com.elrero.smartinsights.models.Respuesta;
import com.elrero.smartinsights.models.Sucursal;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ListadoEncuestasFragment extends Fragment{

    /**
     * Shared database handle, used only for the single survey query in onCreateView.
     */
    FirebaseDatabase mDatabase = FirebaseDatabase.getInstance();
    RecyclerView listadoEncuestas;
    /**
     * Set from the "empresauid" argument and used by the picker queries and the click bundle;
     * onCreateView instead queries with a separate local value read from preferences.
     */
    String empresa_uid = "";
    /**
     * Chooses the load path in onCreateView and which is* filter each fetched survey must pass; a
     * value matching no filter branch keeps every survey.
     */
    String tipo = "";
    /**
     * These three location uids start as "uid" until onCreate replaces them from the arguments;
     * they are compared against each survey's fields in the is* filters and forwarded on item
     * click.
     */
    String regionuid = "uid";
    String distritouid = "uid";
    String sucursaluid = "uid";
    private ProgressDialog mProgressDialog;
    private StaggeredGridLayoutManager mStaggeredLayoutManager;
    /**
     * Backs the adapter, so a clicked position indexes straight into this list.
     */
    private ArrayList<Encuesta> mEncuestas = new ArrayList<>();
    /**
     * Answers and questions collect here while the snapshot is parsed and are written out by
     * savePreguntasRespuestas.
     */
    private ArrayList<Respuesta> mAnswers = new ArrayList<>();
    private ArrayList<Question> mPreguntas = new ArrayList<>();
    /**
     * Read when the menu is built; false hides the tomar_encuesta item. It is set false for
     * "usuario" users and for the "sucursal_agente" type.
     */
    boolean mostar_filtro = true;
    /**
     * Only its presence in the inflated layout matters: configureAdapter halves the card width
     * when it exists.
     */
    View tabletIndicator;
    Spinner distritoSPN,sucursalSPN,regionSPN;

    /**
     * Each list backs one spinner. Spinner position p maps to element p-1 because position 0 is a
     * placeholder, and duplicate uids are removed from the list so that mapping holds.
     */
    List<Region> regiones;
    List<Distrito> distritos;
    List<Sucursal> sucursales;
    /**
     * Selected uids that the dialog's button writes to preferences; choosing a parent level resets
     * the lower ones to "uid".
     */
    String sRegion;
    String sDistrito;
    String sSucursal;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.menu_encuestador, menu);
        if(!mostar_filtro){
            menu.findItem(R.id.tomar_encuesta).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.tomar_encuesta) {
            final Dialog d = new Dialog(getContext());
            d.setContentView(R.layout.dialog_sucursales);
            distritoSPN = (Spinner) d.findViewById(R.id.distritoSPN);
            sucursalSPN = (Spinner) d.findViewById(R.id.sucursalSPN);
            regionSPN = (Spinner) d.findViewById(R.id.regionSPN);
            Button btnAdd = (Button) d.findViewById(R.id.btnAdd);

            // Saves the current selection to the shared preferences file and opens
            // AgenteEncuestasActivity with tipo "sucursal_agente". Levels never chosen keep their
            // last value: null on the first opening, or "uid" after a parent was picked.
            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPreferences.Editor editor =
                            getContext().getSharedPreferences(getResources().getString(R.string.pref_name), Context.MODE_PRIVATE).edit();
                    editor.putString("sucursal", sSucursal);
                    editor.putString("distrito", sDistrito);
                    editor.putString("region", sRegion);
                    editor.apply();
                    Intent intent = new Intent(getContext(), AgenteEncuestasActivity.class);
                    intent.putExtra("tipo", "sucursal_agente");
                    startActivity(intent);
                    d.dismiss();
                }
            });



            // Lists from an earlier opening are emptied. regiones is then replaced by a new query,
            // while distritos and sucursales stay empty until a selection refills them.
            if(regiones!=null&&regiones.size()>0){
                regiones.clear();
            }
            if(distritos!=null&&distritos.size()>0){
                distritos.clear();
            }
            if(sucursales!=null&&sucursales.size()>0){
                sucursales.clear();
            }
            // Region rows stored locally for the company named in the arguments.
            regiones  = Region.find(Region.class,
                    " empresa = ?", empresa_uid);
            // With no regions, regionSPN gets no adapter and the whole cascade stays empty.
            if (regiones.size() > 0) {
                List<String> items = new ArrayList<>();
                HashMap<String,String> auxiliar = new HashMap<>();
                items.add("Seleccionar Región");
                // Keeps the first row for each uid and drops later duplicates, stepping i back so
                // the row shifted into slot i is still checked. For uids [A, B, A] the items
                // become [placeholder, nameA, nameB] and regiones becomes [A, B].
                for (int i = 0; i < regiones.size(); i++) {
                    if(auxiliar.get(regiones.get(i).getUid())==null){
                        items.add(regiones.get(i).getNombre());
                        auxiliar.put(regiones.get(i).getUid(),regiones.get(i).getUid());
                    } else {
                        regiones.remove(i--);
                    }
                }
                ArrayAdapter<String> adapter;
                adapter = new ArrayAdapter<String>(
                        getContext(), R.layout.white_spinner_item,
                        items);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                regionSPN.setAdapter(adapter);
            }

            // Spinner reports position 0 when its adapter is first set, so the i>0 guard keeps the
            // placeholder from triggering a query.
            regionSPN.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if(i>0){

                        // Position 2 reads regiones.get(1), the second deduplicated region.
                        String auxRegion = regiones.get(i-1).getUid();
                        sRegion = auxRegion;
                        // Resets the lower levels so that a district or branch from the previous
                        // region is not saved with the new one.
                        sDistrito = "uid";
                        sSucursal = "uid";
                        // Districts are limited to both the company and the chosen region, then
                        // deduplicated in the same way as regions.
                        distritos = Distrito.find(Distrito.class, "empresa = ? and region = ?",
                                empresa_uid,auxRegion);
                        List<String> items = new ArrayList<>();
                        HashMap<String,String> auxDistritos = new HashMap<>();
                        items.add("Seleccionar Distrito");
                        for (int j = 0; j < distritos.size(); j++) {
                            if(auxDistritos.get(distritos.get(j).getUid())==null){
                                items.add(distritos.get(j).getNombre());
                                auxDistritos.put(distritos.get(j).getUid(),distritos.get(j).getUid());
                            } else {
                                distritos.remove(j--);
                            }
                        }
                        ArrayAdapter<String> adapter;
                        adapter = new ArrayAdapter<String>(
                                getContext(), R.layout.white_spinner_item,
                                items);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        distritoSPN.setAdapter(adapter);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // Same pattern one level down. Choosing a district clears sSucursal and reloads the
            // branch spinner for that district.
            distritoSPN.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if(i>0){

                        String auxDistrito = distritos.get(i-1).getUid();
                        sDistrito = auxDistrito;
                        sSucursal = "uid";
                        sucursales = Sucursal.find(Sucursal.class, "empresa = ? and distrito = ?",
                                empresa_uid,auxDistrito);
                        List<String> items = new ArrayList<>();
                        HashMap<String,String> auxSucursales = new HashMap<>();
                        items.add("Seleccionar Sucursal");
                        // With no branches, the spinner gets only the placeholder, and the branch
                        // listener then never sets sSucursal.
                        if(sucursales.size()>0){
                            for (int j = 0; j < sucursales.size(); j++) {
                                if(auxSucursales.get(sucursales.get(j).getUid())==null){
                                    items.add(sucursales.get(j).getNombre());
                                    auxSucursales.put(sucursales.get(j).getUid(),sucursales.get(j).getUid());
                                } else {
                                    sucursales.remove(j--);
                                }
                            }
                        }
                        ArrayAdapter<String> adapter;
                        adapter = new ArrayAdapter<String>(
                                getContext(), R.layout.white_spinner_item,
                                items);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        sucursalSPN.setAdapter(adapter);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });


            // Only records the branch uid. The size check skips the lookup when the list is null
            // or empty.
            sucursalSPN.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if(i>0){
                        if(sucursales!=null && sucursales.size()>0){
                            String auxSucursal = sucursales.get(i-1).getUid();
                            sSucursal = auxSucursal;
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            // The dialog is shown after all three listeners are attached, so the first placeholder
            // events are caught by their guards.
            d.show();
        }

        // The superclass result is returned even for tomar_encuesta, so that click is not reported
        // as consumed here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = this.getArguments();
        if(bundle!=null){
            empresa_uid = bundle.getString("empresauid");
            tipo = bundle.getString("tipo");
            regionuid = bundle.getString("regionuid");
            distritouid = bundle.getString("distritouid");
            sucursaluid = bundle.getString("sucursaluid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the list layout, starts a blocking progress dialog and fills mEncuestas by one
        // of two paths.
        View rootview =  inflater.inflate(R.layout.fragment_listado_encuestas, container, false);
        listadoEncuestas = (RecyclerView) rootview.findViewById(R.id.listadoEncuestas);
        tabletIndicator = rootview.findViewById(R.id.tabletIndicator);

        SharedPreferences sharedPref =
                getContext().getSharedPreferences(getResources().getString(R.string.pref_name), Context.MODE_PRIVATE);
        sharedPref.getBoolean("tablet_mode",false);

        // User type and company uid come from the shared preferences file. The company defaults to
        // "uid", and this local value drives both queries below.
        String type = sharedPref.getString("tipo_usuario","tipo");
        final String empresa_uid = sharedPref.getString("empresa_uid","uid");
        if(type.equals("usuario")){
            mostar_filtro = false;
        }

        // StaggeredGridLayoutManager with 1 column and vertical orientation.
        mStaggeredLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        // The dialog cannot be cancelled. It closes only when loading ends, when the snapshot is
        // empty, or when the query is cancelled.
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setTitle("ESPERE");
        mProgressDialog.setMessage("Obteniendo datos");
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        // Enables onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);

        listadoEncuestas.setLayoutManager(mStaggeredLayoutManager);

        // Agent mode reads surveys already stored in Realm for the company (field "empresuid") and
        // makes no network call, so the list is ready at once.
        if(tipo.equals("sucursal_agente")){
            mostar_filtro = false;
            mEncuestas.clear();
            Realm realm = Realm.getDefaultInstance();
            RealmResults<Encuesta> encuestas = realm
                    .where(Encuesta.class).equalTo("empresuid",empresa_uid).findAll();
            // Copies each result into mEncuestas so the adapter indexes a plain list.
            for (int i = 0; i < encuestas.size() ; i++) {
                mEncuestas.add(encuestas.get(i));
            }
            configureAdapter();
            mProgressDialog.dismiss();
        }
        else{
            // Before the remote fetch, every stored survey, question and answer is deleted, so
            // local storage holds only what this fetch brings back.
            mEncuestas.clear();
            Realm realm = Realm.getDefaultInstance();
            final RealmResults<Encuesta> encuestas = realm.where(Encuesta.class).findAll();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    encuestas.deleteAllFromRealm();
                }
            });
            realm.close();

            Question.deleteAll(Question.class);
            Respuesta.deleteAll(Respuesta.class);
            mPreguntas.clear();
            mAnswers.clear();

            // Reads once the "encuestas" children whose empresa_uid equals the company; the
            // listener fires a single time and is not kept.
            mDatabase.getReference()
                    .child("encuestas")
                    .orderByChild("empresa_uid")
                    .equalTo(empresa_uid)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // With an empty result the dialog just closes, and the list stays
                            // empty because local data was already wiped.
                            if (dataSnapshot == null) {
                                mProgressDialog.dismiss();
                            } else {
                                if (dataSnapshot.getValue() != null) {

                                    // Clears the tables again right before the new records are
                                    // parsed and saved.
                                    Question.deleteAll(Question.class);
                                    Respuesta.deleteAll(Respuesta.class);

                                    Realm realm = Realm.getDefaultInstance();
                                    final RealmResults<Encuesta> encuestas = realm.where(Encuesta.class).findAll();
                                    realm.executeTransaction(new Realm.Transaction() {
                                        @Override
                                        public void execute(Realm realm) {
                                            encuestas.deleteAllFromRealm();
                                        }
                                    });
                                    realm.close();
                                    //Recorremos las encuestas de la empresa
                                    for (DataSnapshot data : dataSnapshot.getChildren()) {
                                        //Obtenemos un HASHMAP por cada encuesta en la lista de encuestas por empresa
                                        HashMap map = (HashMap) data.getValue();

                                        //Verificar si la encuesta es valida para el usuario
                                        boolean isValid = true;

                                        // Example: tipo "distrito" with regionuid R1 and
                                        // distritouid D1. A survey {region "1", distrito D1,
                                        // sucursal "1"} passes, while one whose sucursal is S5
                                        // does not.
                                        if (tipo.equals("region")) {
                                            isValid = isRegion(map.get("region"), map.get("distrito"), map.get("sucursal"));
                                        } else if (tipo.equals("distrito")) {
                                            isValid = isDistrito(map.get("region"), map.get("distrito"), map.get("sucursal"));
                                        } else if (tipo.equals("sucursal")) {
                                            isValid = isSucursal(map.get("region"),map.get("distrito"),map.get("sucursal"));
                                        } else if(tipo.equals("general")){
                                            isValid = isGeneral(map.get("region"),map.get("distrito"),map.get("sucursal"));
                                        }

                                        if (isValid) {

                                            Encuesta encuesta = new Encuesta(map, data.getKey());

                                            // Questions sit under "preguntas" keyed by question
                                            // id; each becomes a Question tied to the survey uid
                                            // and company.
                                            if (map.get("preguntas") != null) {
                                                HashMap mapPreguntas = (HashMap) map.get("preguntas");
                                                Iterator it = mapPreguntas.keySet().iterator();
                                                while (it.hasNext()) {
                                                    String key = it.next().toString();
                                                    HashMap mapPregunta = (HashMap) mapPreguntas.get(key);
                                                    Question question = new Question(mapPregunta, encuesta.getUid(), key, empresa_uid);

                                                    // A smile question that also allows a comment is
                                                    // given its own type, smile_comentario.
                                                    if(question.getTipo().equals("smile") && question.isComentario()){
                                                        question.setTipo("smile_comentario");
                                                    }

                                                    // Firebase returns "respuestas" either as a map, or
                                                    // as a list when its keys are consecutive integers.
                                                    // Both shapes are handled, and the list form can
                                                    // hold null gaps.
                                                    if (mapPregunta.get("respuestas") != null) {

                                                        if (mapPregunta.get("respuestas") instanceof HashMap) {
                                                            HashMap mapRespuesta = (HashMap) mapPregunta.get("respuestas");
                                                            Iterator ir = mapRespuesta.keySet().iterator();

                                                            while (ir.hasNext()) {
                                                                String keyRespuesta = ir.next().toString();
                                                                HashMap mapaRespuesta = (HashMap) mapRespuesta.get(keyRespuesta);
                                                                Respuesta respuesta = new Respuesta(mapaRespuesta, encuesta.getUid(), key, keyRespuesta);

                                                                // An answer with a URL starts a background download
                                                                // when the device is online; the asset is named from
                                                                // the survey uid and answer key with type
                                                                // "respuesta".
                                                                if (respuesta.getUrl() != null && isNetworkAvailable()) {
                                                                    String nombre = encuesta.getUid() + "-" + keyRespuesta;
                                                                    DownloadAssetTask downloader = new DownloadAssetTask(getContext(), nombre, "respuesta");
                                                                    downloader.execute(respuesta.getUrl());
                                                                }

                                                                // One answer with a non-empty URL is enough to turn
                                                                // a multiple or unica question into its url form.
                                                                // After the change the type check no longer matches,
                                                                // so the switch happens at most once.
                                                                if(question.getTipo().equals("multiple")){
                                                                    if(!TextUtils.isEmpty(respuesta.getUrl())){
                                                                        question.setTipo("multipleurl");
                                                                    }
                                                                }

                                                                if(question.getTipo().equals("unica")){
                                                                    if(!TextUtils.isEmpty(respuesta.getUrl())){
                                                                        question.setTipo("unicaurl");
                                                                    }
                                                                }

                                                                mAnswers.add(respuesta);
                                                            }
                                                        } else if (mapPregunta.get("respuestas") instanceof ArrayList) {
                                                            ArrayList arrayList = (ArrayList) mapPregunta.get("respuestas");
                                                            for (int i = 0;i<arrayList.size();i++) {
                                                                HashMap mapaRespuesta = (HashMap) arrayList.get(i);
                                                                if(mapaRespuesta!=null){
                                                                    // List answers have no keys of their own, so one is
                                                                    // built from the question key and index: question
                                                                    // "q3" at index 2 gives "q3-2" and the asset name
                                                                    // "<surveyUid>-q3-2".
                                                                    String keyRespuesta = key+"-"+String.valueOf(i);
                                                                    Respuesta respuesta = new Respuesta(mapaRespuesta,encuesta.getUid(),key,keyRespuesta);
                                                                    if (respuesta.getUrl() != null && isNetworkAvailable()) {
                                                                        String nombre = encuesta.getUid() + "-" + keyRespuesta;
                                                                        DownloadAssetTask downloader = new DownloadAssetTask(getContext(), nombre, "respuesta");
                                                                        downloader.execute(respuesta.getUrl());
                                                                    }
                                                                    if(question.getTipo().equals("multiple")){
                                                                        if(!TextUtils.isEmpty(respuesta.getUrl())){
                                                                            question.setTipo("multipleurl");
                                                                        }
                                                                    }

                                                                    if(question.getTipo().equals("unica")){
                                                                        if(!TextUtils.isEmpty(respuesta.getUrl())){
                                                                            question.setTipo("unicaurl");
                                                                        }
                                                                    }
                                                                    mAnswers.add(respuesta);
                                                                }
                                                            }
                                                        }
                                                    }

                                                    // Only these question types are kept. Answers of
                                                    // other types were already added to mAnswers above
                                                    // and are still saved.
                                                    if(question.getTipo().equals("unica") || question.getTipo().equals("unicaurl") || question.getTipo().equals("multiple") ||
                                                            question.getTipo().equals("multipleurl") || question.getTipo().equals("multiple_acuerdo") || question.getTipo().equals("smile") ||
                                                            question.getTipo().equals("smile_comentario") || question.getTipo().equals("texto") || question.getTipo().equals("escala") ||
                                                            question.getTipo().equals("nps")) {
                                                        mPreguntas.add(question);
                                                    }

                                                }
                                            }
                                            // A survey that passes the filter is listed even when
                                            // it has no questions.
                                            mEncuestas.add(encuesta);
                                        }
                                    }

                                    // Binds the list and persists the parsed questions and answers
                                    // in one step.
                                    configureAdapter();
                                    Log.d("TAG","SAVE PREGUNTAS");
                                    mProgressDialog.dismiss();
                                } else {
                                    mProgressDialog.dismiss();
                                }
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            mProgressDialog.dismiss();
                        }
                    });

            }
        return rootview;
    }

    /**
     * Resets "isMaxD" to false in preferences, then passes the clicked survey's uid and this
     * fragment's company, type and location uids to the host activity. The cast fails with
     * ClassCastException if the activity does not implement OnEncuestaSelected.
     */
    EncuestasAdapter.OnItemClickListener onItemClickListener =
            new EncuestasAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, int position) {
                    SharedPreferences sharedPref =
                            getContext().getSharedPreferences(getResources().getString(R.string.pref_name), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("isMaxD",false);
                    editor.apply();
                    Bundle bundle = new Bundle();
                    bundle.putString("encuestauid",mEncuestas.get(position).getUid());
                    bundle.putString("empresauid",empresa_uid);
                    bundle.putString("tipo",tipo);
                    bundle.putString("regionuid",regionuid);
                    bundle.putString("distritouid",distritouid);
                    bundle.putString("sucursaluid",sucursaluid);
                    ((OnEncuestaSelected) getActivity()).OnEncuestaSelected(bundle);
                }
            };


    /**
     * Returns false when the fragment is detached. Otherwise it is true only when an active
     * network exists and reports itself connected.
     */
    private boolean isNetworkAvailable() {
        FragmentActivity activity = getActivity();

        if (activity != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } else {
            return false;
        }
    }

    /**
     * Card width is the screen width, or half of it in the tablet layout: on a 1080-pixel screen
     * with tabletIndicator present, each card gets 540. When the fragment is detached, nothing is
     * bound and nothing is saved.
     */
    private void configureAdapter(){

        DisplayMetrics metrics = new DisplayMetrics();
        if (getActivity() != null) {

            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int width = metrics.widthPixels;
            int desiredWidth;
            if (tabletIndicator == null) {
                desiredWidth = width;
            } else {
                desiredWidth = width / 2;
            }
            if(getContext()!=null){
                EncuestasAdapter encuestasAdapter = new EncuestasAdapter(getContext(), mEncuestas,desiredWidth);
                listadoEncuestas.setAdapter(encuestasAdapter);
                encuestasAdapter.setOnItemClickListener(onItemClickListener);

                savePreguntasRespuestas();
            }
        }
    }

    /**
     * Writes every collected question, then every answer, through SugarRecord; the lists are not
     * cleared afterwards.
     */
    private void savePreguntasRespuestas() {
        for (Question question:mPreguntas) {
            SugarRecord.save(question);
        }

        for (Respuesta respuesta:mAnswers) {
            SugarRecord.save(respuesta);
        }
    }

    /**
     * The region must equal regionuid or be "1", and district and branch must both be "1". With
     * regionuid R1, {R1, "1", "1"} passes and {R1, D2, "1"} fails.
     */
    private boolean isRegion(Object aRegion, Object aDistrito, Object aSucursal) {
        return (aRegion.equals(regionuid) || aRegion.equals("1")) && aDistrito.equals("1") && aSucursal.equals("1");
    }

    /**
     * Region and district each accept their own uid or "1", while the branch must be "1".
     */
    private boolean isDistrito(Object aRegion, Object aDistrito, Object aSucursal) {
        return (aRegion.equals(regionuid) || aRegion.equals("1")) && (aDistrito.equals(distritouid) || aDistrito.equals("1")) && aSucursal.equals("1");
    }

    /**
     * Each of the three levels accepts either this fragment's uid or "1".
     */
    private boolean isSucursal(Object aRegion, Object aDistrito, Object aSucursal){
        return  (aRegion.equals(regionuid) || aRegion.equals("1"))
                && (aDistrito.equals(distritouid) || aDistrito.equals("1"))
                && (aSucursal.equals(sucursaluid) || aSucursal.equals("1"));
    }

    /**
     * Accepts every survey, the same result as a type with no filter.
     */
    private boolean isGeneral(Object aRegion, Object aDistrito, Object aSucursal) {
        return true;
    }
}
