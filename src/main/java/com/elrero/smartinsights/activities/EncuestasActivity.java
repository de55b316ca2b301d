/*
 * Shows ListadoEncuestasFragment with the launching intent's extras and forwards a chosen survey's
 * bundle to ListadoPreguntasActivity. The logout menu item is refused while any Resultadopendiente
 * row remains stored locally. Otherwise it writes a "CERRO SESION" log entry to Firebase under the
 * encoded user email, signs out, and sets the login-related preference flags to false. It then
 * deletes the cached surveys from Realm and the questions, answers and company, region, district
 * and branch rows from their local tables. Finally it opens UpdatePasswordActivity and closes this
 * screen.
 */
package com.elrero.smartinsights.activities;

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
import com.google.firebase.database.DatabaseReference;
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

public class EncuestasActivity extends AppCompatActivity implements OnEncuestaSelected {
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // menu_main supplies the logout item that is handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.logout) {
            // Every unsynchronized result stored locally is loaded. Even a single row is enough to
            // block logout.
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
                // Nothing has been logged, signed out or deleted at this point. The user has to
                // synchronize before logging out again.
                return false;
            } else {
                // Device and app details are recorded with the logout event. "fecha" holds epoch
                // milliseconds, and "fecha_s" holds the same moment formatted by Utils.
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

                // The email is read before signOut below, because Firebase reports no current user
                // once signed out.
                String userEmail = FirebaseAuth.getInstance().getCurrentUser().getEmail();
                DatabaseReference mdatabase = FirebaseDatabase.getInstance().getReference("logs");
                // push() creates a new unique child key, so each logout adds an entry under the
                // user's node instead of overwriting the previous one.
                mdatabase.child(Utils.encodeEmail(userEmail)).push().setValue(logHash);

                FirebaseAuth.getInstance().signOut();
                // "loged", "encuestas" and "tablet_mode" are all written as false in one apply().
                SharedPreferences pref = getApplicationContext().getSharedPreferences(getResources().getString(R.string.pref_name), MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor = pref.edit();
                prefsEditor.putBoolean("loged", false);
                prefsEditor.putBoolean("encuestas", false);
                prefsEditor.putBoolean("tablet_mode", false);
                prefsEditor.apply();

                // Encuesta rows are kept in Realm, which only allows deletion inside a write
                // transaction. The instance is closed once the transaction has run.
                Realm myDb = Realm.getDefaultInstance();
                final RealmResults results = myDb.where(Encuesta.class).findAll();

                myDb.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        results.deleteAllFromRealm();
                    }
                });
                myDb.close();
                // The remaining cached models are cleared table by table through Sugar ORM's
                // deleteAll.
                Question.deleteAll(Question.class);
                Respuesta.deleteAll(Respuesta.class);
                Empresa.deleteAll(Empresa.class);
                Region.deleteAll(Region.class);
                Distrito.deleteAll(Distrito.class);
                Sucursal.deleteAll(Sucursal.class);
                // finish removes this screen, so Back from the password screen does not return to
                // the logged-out list.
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
        setContentView(R.layout.activity_listado_encuestas);

        // The extras, which may be null, are passed unchanged as the fragment's arguments.
        Bundle b = getIntent().getExtras();
        ListadoEncuestasFragment encuestasFragment = new ListadoEncuestasFragment();
        encuestasFragment.setArguments(b);
        // replace discards whatever fragment was in fragmentContainer, and no back-stack entry is
        // added.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, encuestasFragment).commit();
    }

    @Override
    public void OnEncuestaSelected(Bundle args) {
        Intent intent = new Intent(this, ListadoPreguntasActivity.class);
        intent.putExtras(args);
        startActivity(intent);
    }
}
