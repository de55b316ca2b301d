/*
 * Hosts the survey filters for a company and the navigation that follows from them. If the
 * inflated layout contains fragmentDetailContainer, the activity runs in tablet mode. There, the
 * filter, survey list and question list fragments replace each other in the main container, and
 * result fragments are shown in the detail container. In the other layout, a filter choice starts
 * EncuestasActivity instead. Choosing a survey reads all of its responses once from Firebase,
 * rebuilds the local Resultado and Comentario tables from them, and then shows the question list.
 * Logout follows the same steps as in EncuestasActivity, except that "tablet_mode" is not reset.
 */
package com.elrero.smartinsights.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.orm.SugarRecord;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.elrero.smartinsights.R;
import com.elrero.smartinsights.fragments.FiltrosEncuestasFragment;
import com.elrero.smartinsights.fragments.ListadoEncuestasFragment;
import com.elrero.smartinsights.fragments.ListadoPreguntasFragment;
import com.elrero.smartinsights.helpers.Utils;
import com.elrero.smartinsights.interfaces.OnEncuestaSelected;
import com.elrero.smartinsights.interfaces.OnFiltersSelected;
import com.elrero.smartinsights.interfaces.OnQuestionSelected;
import com.elrero.smartinsights.models.Comentario;
import com.elrero.smartinsights.models.Distrito;
import com.elrero.smartinsights.models.Empresa;
import com.elrero.smartinsights.models.Encuesta;
import com.elrero.smartinsights.models.Question;
import com.elrero.smartinsights.models.Region;
import com.elrero.smartinsights.models.Respuesta;
import com.elrero.smartinsights.models.Resultado;
import com.elrero.smartinsights.models.Resultadopendiente;
import com.elrero.smartinsights.models.Sucursal;
import com.elrero.smartinsights.resultados.ResultadoMainFragment;
import com.elrero.smartinsights.resultados.ResultadoSmileComentarioFragment;
import com.elrero.smartinsights.resultados.ResultadoTextoFragment;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class FiltersActivity extends AppCompatActivity implements OnFiltersSelected, OnEncuestaSelected, OnQuestionSelected {
    /**
     * fragmentDetailContainer is null when the layout lacks that view, and onCreate relies on this
     * to detect tablet mode.
     */
    FrameLayout fragmentDetailContainer, mainFragmentContainer;
    /**
     * Set once in onCreate. It chooses between swapping fragments in place and starting
     * EncuestasActivity.
     */
    boolean isTabletMode = false;
    FirebaseDatabase mDatabase = FirebaseDatabase.getInstance();
    /**
     * Shown while a survey's results are fetched. It is dismissed in both onDataChange and
     * onCancelled.
     */
    private ProgressDialog mProgressDialog;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The logout menu is inflated only for the "manager" and "supervisor" types. The fallback
        // value "tipo" matches neither, so a user with no stored type gets an empty menu.
        SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.pref_name), MODE_PRIVATE);
        String tipoUsuario = prefs.getString("tipo", "tipo");
        if (tipoUsuario.equals("manager") || tipoUsuario.equals("supervisor")) {
            getMenuInflater().inflate(R.menu.menu_main, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.logout) {
            // Any locally stored unsynchronized result blocks logout until it has been
            // synchronized.
            List<Resultadopendiente> allResultadosPendientes = Select.from(Resultadopendiente.class).list();
            if (allResultadosPendientes.size() > 0) {
                AlertDialog dialog = new AlertDialog.Builder(this, R.style.CustomTheme_Dialog)
                        .setTitle("ATENCION!!")
                        .setMessage("Aun existen resultados pendientes de sincronizar. Por favor sincroniza los datos para poder cerrar sesion.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setIcon(android.R.drawable.ic_dialog_info).setCancelable(false)
                        .create();
                dialog.show();
                return false;
            } else {
                // The log entry has the same fields as the one written at logout from
                // EncuestasActivity, with "tipo" set to "CERRO SESION".
                HashMap<String, Object> logHash = new HashMap<String, Object>();
                logHash.put("android_os", Utils.getAndroidVersion(Build.VERSION.SDK_INT));
                logHash.put("android_skd", Build.VERSION.SDK_INT);
                logHash.put("dispositivo", Build.DEVICE);
                logHash.put("modelo", Build.MODEL);
                logHash.put("app_version", getResources().getString(R.string.app_version));
                logHash.put("build_version", getResources().getString(R.string.build_version));
                logHash.put("fabricante", Build.MANUFACTURER);
                logHash.put("fecha", Calendar.getInstance().getTimeInMillis());
                logHash.put("fecha_s", Utils.getDateFromLong(Calendar.getInstance().getTimeInMillis()));
                logHash.put("tipo", "CERRO SESION");

                // The email must be read before signOut, since there is no current user
                // afterwards.
                String userEmail = FirebaseAuth.getInstance().getCurrentUser().getEmail();
                DatabaseReference mdatabase = FirebaseDatabase.getInstance().getReference("logs");
                mdatabase.child(Utils.encodeEmail(userEmail)).push().setValue(logHash);

                FirebaseAuth.getInstance().signOut();
                SharedPreferences pref = getApplicationContext().getSharedPreferences(getResources().getString(R.string.pref_name), MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor = pref.edit();
                // Only the login and survey flags are reset here. "tablet_mode", written in
                // onCreate, keeps its value.
                prefsEditor.putBoolean("loged", false);
                prefsEditor.putBoolean("encuestas", false);
                prefsEditor.apply();

                // The cached surveys are deleted inside a Realm write transaction, and the
                // instance is closed afterwards. The other local tables are then cleared through
                // Sugar ORM.
                Realm myDb = Realm.getDefaultInstance();
                final RealmResults results = myDb.where(Encuesta.class).findAll();
                myDb.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        results.deleteAllFromRealm();
                    }
                });
                myDb.close();
                Question.deleteAll(Question.class);
                Respuesta.deleteAll(Respuesta.class);
                Empresa.deleteAll(Empresa.class);
                Region.deleteAll(Region.class);
                Distrito.deleteAll(Distrito.class);
                Sucursal.deleteAll(Sucursal.class);

                // Starts the password screen and removes this one, so Back cannot return to the
                // logged-out filters.
                startActivity(new Intent(this, UpdatePasswordActivity.class));
                finish();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filters);

        Bundle bundle  = getIntent().getExtras();
        // "id" is used when the activity has no extras or no "empresauid" key. The value is
        // forwarded to the filters fragment under the same key.
        String empresauid = "id";

        if (bundle != null) {
            empresauid = bundle.getString("empresauid", "id");
        }

        fragmentDetailContainer = (FrameLayout) findViewById(R.id.fragmentDetailContainer);
        mainFragmentContainer = (FrameLayout) findViewById(R.id.fragmentContainer);

        // A non-null detail container means tablet mode. It is persisted as "tablet_mode" true,
        // and this class never writes false for the other layout.
        if (fragmentDetailContainer != null) {
            isTabletMode = true;
            SharedPreferences pref = getApplicationContext().getSharedPreferences(getResources().getString(R.string.pref_name), MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = pref.edit();
            prefsEditor.putBoolean("tablet_mode", true);
            prefsEditor.apply();
        }
        // The filters fragment always starts in the main container. The user's choice comes back
        // through OnFiltersSelected.
        FiltrosEncuestasFragment filtrosEncuestasFragment = new FiltrosEncuestasFragment();
        Bundle mBundle = new Bundle();
        mBundle.putString("empresauid", empresauid);
        filtrosEncuestasFragment.setArguments(mBundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, filtrosEncuestasFragment).commit();

    }

    @Override
    public void OnFiltersSelected(Bundle args) {
        // In tablet mode the survey list replaces the filters in this activity. The "filtros"
        // back-stack entry lets Back return to the filters, and the container bounces in over 1500
        // ms. Otherwise the same bundle is sent as extras to EncuestasActivity.
        if (isTabletMode) {
            ListadoEncuestasFragment encuestasFragment = new ListadoEncuestasFragment();
            encuestasFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, encuestasFragment).addToBackStack("filtros").commit();
            YoYo.with(Techniques.BounceInUp).duration(1500).playOn(mainFragmentContainer);
        } else {
            Intent intent = new Intent(FiltersActivity.this, EncuestasActivity.class);
            intent.putExtras(args);
            startActivity(intent);
        }
    }

    @Override
    public void OnEncuestaSelected(final Bundle args) {
        // The non-cancelable progress dialog blocks input until the Firebase read succeeds or
        // fails.
        mProgressDialog = new ProgressDialog(FiltersActivity.this);
        mProgressDialog.setTitle("ESPERE");
        mProgressDialog.setMessage("Obteniendo datos");
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        String encuestauid = args.getString("encuestauid");
        // Loads the local questions of the chosen survey, ordered by "orden". The fbid of each
        // question is the key looked up in every response map below.
        final List<Question> preguntas = Select.from(Question.class).where(Condition.prop("idcuestionario").eq(encuestauid)).orderBy("orden").list();
        // A one-time read of resultados/<encuestauid>, in which each child is one submitted
        // response.
        mDatabase.getReference().child("resultados").child(encuestauid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Both local tables are emptied first, so afterwards they hold only the responses
                // of the survey just chosen. This happens even when the node is empty.
                Resultado.deleteAll(Resultado.class);
                Comentario.deleteAll(Comentario.class);
                if (dataSnapshot.getValue() != null) {
                    HashMap<String, Object> resultado = new HashMap<>();
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {

                        // Besides the metadata keys "fecha", "invalido", "comentarios",
                        // "distrito", "region", "sucursal" and "usuario", each response map holds
                        // the answers, keyed by question fbid.
                        resultado = (HashMap<String, Object>) postSnapshot.getValue();

                        // Firebase returns integral numbers as Long, so the date is cast to Long
                        // and copied onto every row made from this response.
                        Long fecha = (Long) resultado.get("fecha");

                        // A response whose "invalido" is true is skipped entirely, producing
                        // neither comments nor results.
                        if (resultado.get("invalido") != null && (boolean) resultado.get("invalido")) continue;

                        if (resultado.get("comentarios") != null) {
                            // "comentarios" maps a question id to comment text. Each entry becomes
                            // one Comentario row that carries the response's date, location and
                            // user.
                            HashMap<String, String> resultadoComentarios = (HashMap<String, String>) resultado.get("comentarios");
                            for (String key : resultadoComentarios.keySet()) {
                                Comentario comentario = new Comentario();
                                comentario.setFecha(fecha);
                                comentario.setIdcuestionario(args.getString("encuestauid"));
                                comentario.setIdpregunta(key);
                                comentario.setRespuesta(resultadoComentarios.get(key));
                                comentario.setDistrito((String) resultado.get("distrito"));
                                comentario.setRegion((String) resultado.get("region"));
                                comentario.setSucursal((String) resultado.get("sucursal"));
                                comentario.setUsuario((String) resultado.get("usuario"));
                                SugarRecord.save(comentario);
                            }
                        }

                        // For each local question, the type of the value stored under its fbid
                        // decides how many rows are written and whether the answer goes to
                        // idrespuesta or to respuesta. Questions absent from a response produce no
                        // row.
                        for (int i = 0; i < preguntas.size(); i++) {
                            if (resultado.get(preguntas.get(i).getFbid()) != null) {
                                if (resultado.get(preguntas.get(i).getFbid()) instanceof String) {
                                    // For unica and unicaurl the string is the chosen option id,
                                    // so it is stored in idrespuesta and respuesta stays empty.
                                    // The j loop runs exactly once.
                                    if (preguntas.get(i).getTipo().equals("unica") || preguntas.get(i).getTipo().equals("unicaurl")) {
                                        for (int j = 0; j < 1; j++) {
                                            Resultado resultadoLocal = new Resultado();
                                            resultadoLocal.setFecha(fecha);
                                            resultadoLocal.setIdcuestionario(args.getString("encuestauid"));
                                            resultadoLocal.setIdpregunta(preguntas.get(i).getFbid());
                                            resultadoLocal.setIdrespuesta((String) resultado.get(preguntas.get(i).getFbid()));
                                            resultadoLocal.setRespuesta("");
                                            resultadoLocal.setDistrito((String) resultado.get("distrito"));
                                            resultadoLocal.setRegion((String) resultado.get("region"));
                                            resultadoLocal.setSucursal((String) resultado.get("sucursal"));
                                            resultadoLocal.setUsuario((String) resultado.get("usuario"));
                                            SugarRecord.save(resultadoLocal);
                                        }
                                    } else if (preguntas.get(i).getTipo().equals("smile") || preguntas.get(i).getTipo().equals("smile_comentario")) {
                                        for (int j = 0; j < 1; j++) {
                                            Resultado resultadoLocal = new Resultado();
                                            resultadoLocal.setFecha(fecha);
                                            resultadoLocal.setIdcuestionario(args.getString("encuestauid"));
                                            resultadoLocal.setIdpregunta(preguntas.get(i).getFbid());
                                            resultadoLocal.setIdrespuesta("");
                                            resultadoLocal.setRespuesta((String) resultado.get(preguntas.get(i).getFbid()));
                                            resultadoLocal.setDistrito((String) resultado.get("distrito"));
                                            resultadoLocal.setRegion((String) resultado.get("region"));
                                            resultadoLocal.setSucursal((String) resultado.get("sucursal"));
                                            resultadoLocal.setUsuario((String) resultado.get("usuario"));
                                            SugarRecord.save(resultadoLocal);
                                        }
                                    } else if (preguntas.get(i).getTipo().equals("texto")) {
                                        for (int j = 0; j < 1; j++) {
                                            Resultado resultadoLocal = new Resultado();
                                            resultadoLocal.setFecha(fecha);
                                            resultadoLocal.setIdcuestionario(args.getString("encuestauid"));
                                            resultadoLocal.setIdpregunta(preguntas.get(i).getFbid());
                                            resultadoLocal.setIdrespuesta("");
                                            resultadoLocal.setRespuesta((String) resultado.get(preguntas.get(i).getFbid()));
                                            resultadoLocal.setDistrito((String) resultado.get("distrito"));
                                            resultadoLocal.setRegion((String) resultado.get("region"));
                                            resultadoLocal.setSucursal((String) resultado.get("sucursal"));
                                            resultadoLocal.setUsuario((String) resultado.get("usuario"));
                                            SugarRecord.save(resultadoLocal);
                                        }
                                    } else if (preguntas.get(i).getTipo().equals("escala") || preguntas.get(i).getTipo().equals("nps")) {
                                        for (int j = 0; j < 1; j++) {
                                            Resultado resultadoLocal = new Resultado();
                                            resultadoLocal.setFecha(fecha);
                                            resultadoLocal.setIdcuestionario(args.getString("encuestauid"));
                                            resultadoLocal.setIdpregunta(preguntas.get(i).getFbid());
                                            resultadoLocal.setIdrespuesta("");
                                            resultadoLocal.setRespuesta(String.valueOf(resultado.get(preguntas.get(i).getFbid())));
                                            resultadoLocal.setDistrito((String) resultado.get("distrito"));
                                            resultadoLocal.setRegion((String) resultado.get("region"));
                                            resultadoLocal.setSucursal((String) resultado.get("sucursal"));
                                            resultadoLocal.setUsuario((String) resultado.get("usuario"));
                                            SugarRecord.save(resultadoLocal);
                                        }
                                    } else {
                                        // other question types only keep the question reference
                                        Resultado resultadoLocal = new Resultado();
                                        // These rows carry only the date, survey and question.
                                        // Answer, location and user are left unset.
                                        resultadoLocal.setFecha(fecha);
                                        resultadoLocal.setIdcuestionario(args.getString("encuestauid"));
                                        resultadoLocal.setIdpregunta(preguntas.get(i).getFbid());
                                        SugarRecord.save(resultadoLocal);
                                    }
                                } else if (resultado.get(preguntas.get(i).getFbid()) instanceof Long) {
                                    for (int j = 0; j < 1; j++) {
                                        Resultado resultadoLocal = new Resultado();
                                        resultadoLocal.setFecha(fecha);
                                        resultadoLocal.setIdcuestionario(args.getString("encuestauid"));
                                        resultadoLocal.setIdpregunta(preguntas.get(i).getFbid());
                                        resultadoLocal.setIdrespuesta("");
                                        resultadoLocal.setRespuesta(String.valueOf((Long) resultado.get(preguntas.get(i).getFbid())));
                                        resultadoLocal.setDistrito((String) resultado.get("distrito"));
                                        resultadoLocal.setRegion((String) resultado.get("region"));
                                        resultadoLocal.setSucursal((String) resultado.get("sucursal"));
                                        resultadoLocal.setUsuario((String) resultado.get("usuario"));
                                        SugarRecord.save(resultadoLocal);
                                    }

                                } else if (resultado.get(preguntas.get(i).getFbid()) instanceof ArrayList) {
                                    ArrayList<String> respuestas = (ArrayList<String>) resultado.get(preguntas.get(i).getFbid());
                                    for (int j = 0; j < respuestas.size(); j++) {
                                        Resultado resultadoLocal = new Resultado();
                                        resultadoLocal.setFecha(fecha);
                                        resultadoLocal.setIdcuestionario(args.getString("encuestauid"));
                                        resultadoLocal.setIdpregunta(preguntas.get(i).getFbid());
                                        resultadoLocal.setIdrespuesta(respuestas.get(j));
                                        resultadoLocal.setRespuesta("");
                                        resultadoLocal.setDistrito((String) resultado.get("distrito"));
                                        resultadoLocal.setRegion((String) resultado.get("region"));
                                        resultadoLocal.setSucursal((String) resultado.get("sucursal"));
                                        resultadoLocal.setUsuario((String) resultado.get("usuario"));
                                        SugarRecord.save(resultadoLocal);
                                    }
                                } else if (resultado.get(preguntas.get(i).getFbid()) instanceof HashMap) {
                                    if(preguntas.get(i).getTipo().equals("multiple_acuerdo")){
                                        HashMap<String, String> respuestas = (HashMap<String, String>) resultado.get(preguntas.get(i).getFbid());
                                        for(String key : respuestas.keySet()){
                                            Resultado resultadoLocal = new Resultado();
                                            resultadoLocal.setFecha(fecha);
                                            resultadoLocal.setIdcuestionario(args.getString("encuestauid"));
                                            resultadoLocal.setIdpregunta(preguntas.get(i).getFbid());
                                            resultadoLocal.setIdrespuesta(key);
                                            resultadoLocal.setRespuesta(respuestas.get(key));
                                            resultadoLocal.setDistrito((String) resultado.get("distrito"));
                                            resultadoLocal.setRegion((String) resultado.get("region"));
                                            resultadoLocal.setSucursal((String) resultado.get("sucursal"));
                                            resultadoLocal.setUsuario((String) resultado.get("usuario"));
                                            SugarRecord.save(resultadoLocal);
                                        }
                                    }
                                }

                            }
                        }
                    }
                }
                // Reached after every response has been parsed, and also when the node is empty.
                // The question list replaces the current fragment, and its "filtros" back-stack
                // entry lets Back restore the previous one.
                mProgressDialog.dismiss();
                ListadoPreguntasFragment listadoPreguntasFragment = new ListadoPreguntasFragment();
                listadoPreguntasFragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, listadoPreguntasFragment).addToBackStack("filtros").commit();
                YoYo.with(Techniques.BounceInUp).duration(1500).playOn(mainFragmentContainer);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On a failed read only the dialog is closed. The local tables keep whatever state
                // they had, and the question list is not shown.
                mProgressDialog.dismiss();
            }
        });
    }

    @Override
    public void OnQuestionSelected(Bundle args) {
        // "preguntatipo" selects the detail fragment: texto and smile_comentario get dedicated
        // views, and every other type gets ResultadoMainFragment. No back-stack entry is added, so
        // each selection replaces the previous detail, which then slides in over 700 ms.
        String preguntatipo = args.getString("preguntatipo");

        if (preguntatipo.equals("texto")) {
            ResultadoTextoFragment resultadoTextoFragment = new ResultadoTextoFragment();
            resultadoTextoFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentDetailContainer, resultadoTextoFragment).commit();
            YoYo.with(Techniques.SlideInRight).duration(700).playOn(fragmentDetailContainer);
        } else if (preguntatipo.equals("smile_comentario")) {
            ResultadoSmileComentarioFragment resultadoSmileComentarioFragment = new ResultadoSmileComentarioFragment();
            resultadoSmileComentarioFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentDetailContainer, resultadoSmileComentarioFragment).commit();
            YoYo.with(Techniques.SlideInRight).duration(700).playOn(fragmentDetailContainer);

        } else {
            ResultadoMainFragment resultadoMainFragment = new ResultadoMainFragment();
            resultadoMainFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentDetailContainer, resultadoMainFragment).commit();
            YoYo.with(Techniques.SlideInRight).duration(700).playOn(fragmentDetailContainer);
        }
    }

}
