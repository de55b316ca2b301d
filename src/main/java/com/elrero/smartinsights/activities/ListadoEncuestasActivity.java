/*
 * Hosts the survey list and handles logout. It shows ListadoEncuestasFragment and opens
 * ListadoPreguntasActivity when that fragment reports a selection. Logout is refused while pending
 * results remain in the Sugar ORM store. Otherwise it logs the event to Firebase, signs out,
 * resets the preference flags, deletes the Realm surveys and the Sugar catalogue tables, then
 * opens UpdatePasswordActivity and finishes.
 */
package com.elrero.smartinsights.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.orm.query.Select;
import com.elrero.smartinsights.R;
import com.elrero.smartinsights.fragments.ListadoEncuestasFragment;
import com.elrero.smartinsights.helpers.Utils;
import com.elrero.smartinsights.interfaces.OnEncuestaSelected;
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
import java.util.List;

public class ListadoEncuestasActivity extends AppCompatActivity implements OnEncuestaSelected {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // menu_main supplies the logout item checked in onOptionsItemSelected; returning true lets
        // the menu be displayed.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.logout) {
            // Loads every Resultadopendiente row; a single row is enough to block logout.
            List<Resultadopendiente> pending = Select.from(Resultadopendiente.class).list();
            if (pending.size()>0){
                // The dialog is not cancelable, so it closes only through OK, which just dismisses
                // it.
                new AlertDialog.Builder(this, R.style.CustomTheme_Dialog)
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
                // Returns without signing out, so the session, preferences and local tables all
                // stay as they were.
                return false;
            }else {

                // Device and app details for the logout log entry; fecha holds epoch milliseconds
                // and fecha_s a formatted date built from its own clock read.
                HashMap<String,Object> log = new HashMap<>();
                log.put("android_os", Utils.getAndroidVersion(Build.VERSION.SDK_INT));
                log.put("android_skd", Build.VERSION.SDK_INT);
                log.put("dispositivo", Build.DEVICE);
                log.put("modelo", Build.MODEL);
                log.put("app_version", getResources().getString(R.string.app_version));
                log.put("build_version", getResources().getString(R.string.build_version));
                log.put("fabricante", Build.MANUFACTURER);
                log.put("fecha", Calendar.getInstance().getTimeInMillis());
                log.put("fecha_s", Utils.getDateFromLong(Calendar.getInstance().getTimeInMillis()));
                log.put("tipo", "CERRO SESION");


                // push() generates a new key under logs/<encoded email>, so each logout appends an
                // entry instead of overwriting earlier ones.
                FirebaseDatabase.getInstance().getReference("logs")
                        .child(Utils.encodeEmail(FirebaseAuth.getInstance().getCurrentUser().getEmail()))
                        .push().setValue(log);

            // The user's email is read on the line above, before signOut clears the current user.
            FirebaseAuth.getInstance().signOut();


            // Clears the three boolean flags in the app's private preferences file; apply() writes
            // them asynchronously.
            SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(getResources().getString(R.string.pref_name), MODE_PRIVATE).edit();
            editor.putBoolean("loged", false);
            editor.putBoolean("encuestas", false);
            editor.putBoolean("tablet_mode", false);
            editor.apply();

            //Borra todo lo de realm que es para los resultados
            Realm realm = Realm.getDefaultInstance();

            // The query runs outside the transaction, but deleteAllFromRealm has to be called
            // inside executeTransaction, which blocks until the write finishes.
            final RealmResults<Encuesta> results = realm.where(Encuesta.class).findAll();

            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    results.deleteAllFromRealm();
                }
            });
            // Closing is safe here because the transaction above has already completed.
            realm.close();

            //Borra preguntas, respuestas, empresas, regiones, distritos y sucursales
            Question.deleteAll(Question.class);
            Respuesta.deleteAll(Respuesta.class);
            Empresa.deleteAll(Empresa.class);
            Region.deleteAll(Region.class);
            Distrito.deleteAll(Distrito.class);
            Sucursal.deleteAll(Sucursal.class);

            //cambia a la actividad de login
            startActivity(new Intent(this, UpdatePasswordActivity.class));
            finish();
                return true;
            }
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Passes the fragment's bundle through unchanged as extras for the question list screen.
     */
    public void OnEncuestaSelected(Bundle args){
        Intent intent = new Intent(this, ListadoPreguntasActivity.class);
        intent.putExtras(args);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filters);

        // Extras from the launching intent become the fragment's arguments as they are.
        Bundle args = getIntent().getExtras();

        Fragment fragment = new ListadoEncuestasFragment();
        fragment.setArguments(args);

        // replace removes whatever fragment the container already held.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();


    }
}
