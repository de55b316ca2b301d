/*
 * Loads every company node once from the Firebase "empresas" path and writes each company, with
 * its nested regions, districts and branches, as Sugar rows. Only after that does it put
 * EmpresasListFragment in the container, so the list is built from stored rows rather than from
 * the snapshot. The fragment reports a choice through OnEmpresaSelected, and that bundle is handed
 * to FiltersActivity. The static cerrarSesion is the shared logout: it checks for pending results
 * first, logs the event while the user is still signed in, signs out, resets preference flags and
 * empties the Realm and Sugar tables before leaving for UpdatePasswordActivity.
 */
package com.elrero.smartinsights.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.orm.SugarRecord;
import com.orm.query.Select;
import com.elrero.smartinsights.R;
import com.elrero.smartinsights.fragments.EmpresasListFragment;
import com.elrero.smartinsights.helpers.Utils;
import com.elrero.smartinsights.interfaces.OnEmpresaSelected;
import com.elrero.smartinsights.models.Distrito;
import com.elrero.smartinsights.models.Empresa;
import com.elrero.smartinsights.models.Encuesta;
import com.elrero.smartinsights.models.Question;
import com.elrero.smartinsights.models.Region;
import com.elrero.smartinsights.models.Respuesta;
import com.elrero.smartinsights.models.Resultadopendiente;
import com.elrero.smartinsights.models.Sucursal;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Administrator home, opened by the login. Downloads every company with its regions, districts
 * and branches into Sugar, lists the companies and opens FiltersActivity for the chosen one.
 */
public class AdminActivity extends AppCompatActivity implements OnEmpresaSelected {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listado_preguntas);

        // A recreated activity keeps its rows and its fragment.
        if (savedInstanceState == null) {
            descargarEmpresas();
        }
    }

    private void descargarEmpresas() {
        // A single-value read: the callback runs once with the whole path, and later changes are
        // not delivered. Rows are added without emptying the tables first; cerrarSesion is where
        // Empresa, Region, Distrito and Sucursal are cleared.
        FirebaseDatabase.getInstance().getReference("empresas").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot snap : dataSnapshot.getChildren()) {
                    // Each company node is read as a map, so a child whose value is not an object
                    // would fail this cast.
                    HashMap map = (HashMap) snap.getValue();
                    String empresauid = snap.getKey();
                    SugarRecord.save(new Empresa(map));

                    // Regions, districts and branches are saved as the login saves them for a manager.
                    if (map.get("regiones") != null) {
                        HashMap regiones = (HashMap) map.get("regiones");
                        for (Object objUid : regiones.keySet()) {
                            String uid = (String) objUid;
                            HashMap regionInfo = (HashMap) regiones.get(uid);
                            // Example: empresas/E/regiones/R/distritos/D with nombre "Norte"
                            // becomes Distrito(D, "Norte", R, E), so each district carries both
                            // the region uid and the company uid.
                            if (regionInfo.get("distritos") != null) {
                                HashMap distritos = (HashMap) regionInfo.get("distritos");
                                for (Object objUidDistrito : distritos.keySet()) {
                                    String uidDistrito = (String) objUidDistrito;
                                    HashMap distritoInfo = (HashMap) distritos.get(uidDistrito);
                                    SugarRecord.save(new Distrito(uidDistrito, (String) distritoInfo.get("nombre"), uid, empresauid));
                                }
                            }
                            // The region row is saved whether or not it had a distritos child.
                            SugarRecord.save(new Region(uid, (String) regionInfo.get("nombre"), empresauid));
                        }
                    }
                    if (map.get("sucursales") != null) {
                        HashMap sucursales = (HashMap) map.get("sucursales");
                        for (Object objUid : sucursales.keySet()) {
                            String uid = (String) objUid;
                            // The branch map goes to Sucursal, which reads nombre, region and
                            // distrito from it.
                            SugarRecord.save(new Sucursal((HashMap) sucursales.get(uid), uid, empresauid));
                        }
                    }
                }

                // The fragment reads the Empresa rows when its view is built.
                getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, new EmpresasListFragment()).commit();
            }

            // On a cancelled read nothing is saved and the fragment is never added, leaving the
            // container empty.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void OnEmpresaSelected(Bundle args) {
        // The bundle comes from the fragment and is passed on as extras without change.
        Intent intent = new Intent(this, FiltersActivity.class);
        intent.putExtras(args);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.logout) {
            // Returns false when logout is refused, so the item is reported as not handled.
            return cerrarSesion(this);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Logout as ListadoEncuestasActivity does it; AgenteEncuestasActivity uses it too. Refused
     * while pending result rows exist, since the local tables are wiped.
     */
    static boolean cerrarSesion(Activity activity) {
        // The whole list is loaded only to test that it is non-empty; a single row is enough to
        // stop here.
        if (Select.from(Resultadopendiente.class).list().size() > 0) {
            new AlertDialog.Builder(activity, R.style.CustomTheme_Dialog)
                    .setTitle("ATENCION!!")
                    .setMessage("Aun existen resultados pendientes de sincronizar. Por favor sincroniza los datos para poder cerrar sesion.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setCancelable(false)
                    .create()
                    .show();
            // Nothing has been changed at this point: the user stays signed in and every table is
            // kept.
            return false;
        }

        // Written before signOut, because the path is keyed by the current user's email.
        HashMap<String, Object> log = new HashMap<>();
        // Device and app details for the log entry; fecha holds the clock in millis and fecha_s a
        // second reading of the clock as dd-MM-yyyy HH:mm:ss text from Utils.
        log.put("android_os", Utils.getAndroidVersion(Build.VERSION.SDK_INT));
        log.put("android_skd", Build.VERSION.SDK_INT);
        log.put("dispositivo", Build.DEVICE);
        log.put("modelo", Build.MODEL);
        log.put("app_version", activity.getResources().getString(R.string.app_version));
        log.put("build_version", activity.getResources().getString(R.string.build_version));
        log.put("fabricante", Build.MANUFACTURER);
        log.put("fecha", Calendar.getInstance().getTimeInMillis());
        log.put("fecha_s", Utils.getDateFromLong(Calendar.getInstance().getTimeInMillis()));
        log.put("tipo", "CERRO SESION");
        // push() adds a child with a generated key, so each logout keeps its own entry under the
        // encoded email; the write is not awaited before the steps that follow.
        FirebaseDatabase.getInstance().getReference("logs")
                .child(Utils.encodeEmail(FirebaseAuth.getInstance().getCurrentUser().getEmail()))
                .push().setValue(log);

        FirebaseAuth.getInstance().signOut();

        // The "encuestas" flag is the one AgenteEncuestasActivity sets once its download finishes,
        // so the next session starts with it false.
        SharedPreferences.Editor editor = activity.getApplicationContext().getSharedPreferences(activity.getResources().getString(R.string.pref_name), MODE_PRIVATE).edit();
        editor.putBoolean("loged", false);
        editor.putBoolean("encuestas", false);
        editor.putBoolean("tablet_mode", false);
        editor.apply();

        // executeTransaction runs synchronously on this thread, so the Realm instance can be
        // closed right after the deletes.
        Realm realm = Realm.getDefaultInstance();
        final RealmResults<Encuesta> results = realm.where(Encuesta.class).findAll();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                results.deleteAllFromRealm();
            }
        });
        realm.close();

        // Resultadopendiente is left alone; the guard above already ensured it has no rows.
        Question.deleteAll(Question.class);
        Respuesta.deleteAll(Respuesta.class);
        Empresa.deleteAll(Empresa.class);
        Region.deleteAll(Region.class);
        Distrito.deleteAll(Distrito.class);
        Sucursal.deleteAll(Sucursal.class);

        // The activity passed in, whether this one or an agent screen, is finished after
        // UpdatePasswordActivity is started.
        activity.startActivity(new Intent(activity, UpdatePasswordActivity.class));
        activity.finish();
        return true;
    }
}
