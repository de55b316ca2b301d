/*
 * Picks the first screen after launch from values saved in shared preferences. A locked flag shows
 * a non-cancelable alert, but routing carries on regardless. A logged-in user with a Firebase
 * session gets the last-connection time written. Administrador, manager and supervisor then go
 * straight to a web page; any other type first loads its company's colors and logo from the
 * empresas node into preferences, then opens AgenteEncuestasActivity. Everyone else is sent to
 * UpdatePasswordActivity.
 */
package com.elrero.smartinsights;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.elrero.smartinsights.activities.AgenteEncuestasActivity;
import com.elrero.smartinsights.activities.UpdatePasswordActivity;

import java.util.Calendar;
import java.util.HashMap;

public class SplashActivity extends AppCompatActivity {
    /**
     * The same default database instance that the inline FirebaseDatabase.getInstance() calls
     * return.
     */
    private static final FirebaseDatabase mDatabase = FirebaseDatabase.getInstance();

    String tipo, empresaUid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        SharedPreferences prefs =
                getSharedPreferences(getResources().getString(
                        R.string.pref_name), Context.MODE_PRIVATE);
        boolean loged = prefs.getBoolean("loged", false);
        boolean isLocked = prefs.getBoolean("is_locked", false);
        // Missing values fall back to the literals tipo and uid. The default tipo matches none of
        // the staff types, so it takes the company lookup path.
        tipo = prefs.getString("tipo", "tipo");
        empresaUid = prefs.getString("empresa_uid", "uid");

        if (isLocked) {
            new AlertDialog.Builder(this, R.style.CustomTheme_Dialog)
                    .setTitle("ATENCION")
                    .setMessage("HA OCURRIDO UN ERROR EN LA SINCRONIZACIÓN, POR FAVOR PONTE EN CONTACTO CON SOPORTE TÉCNICO")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .create()
                    .show();
        }

        //Si esta loged y el currentUser ya esta seteado
        if(loged && FirebaseAuth.getInstance().getCurrentUser()!=null){
            //seteamos el ultima_conexion en la DB
            FirebaseDatabase.getInstance().getReference(
                    "/usuarios/"+FirebaseAuth.getInstance().getCurrentUser().getUid()+"/ultima_conexion")
                    .setValue(Calendar.getInstance().getTimeInMillis());

            // Both flags are only staged on this editor. They are written by the apply in
            // onChildAdded, together with the company settings.
            final SharedPreferences.Editor sharedPrefEditor = getApplicationContext().getSharedPreferences(
                    getResources().getString(R.string.pref_name), Context.MODE_PRIVATE).edit();
            sharedPrefEditor.putBoolean("fragment_changed", false);
            sharedPrefEditor.putBoolean("encuestas", false);

            // changeActivity applies the same three-way test, so these types always leave for the
            // web page.
            if(tipo.equals("administrador") ||  tipo.equals("manager") || tipo.equals("supervisor")){
                changeActivity(tipo);
            }else{
                // onChildAdded handles the first company whose empresa_uid matches. With no match
                // nothing is called and the splash stays on screen.
                mDatabase.getReference().child("empresas")
                        .orderByChild("empresa_uid").equalTo(empresaUid).addChildEventListener(new ChildEventListener() {
                    @Override
                    public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                        if (dataSnapshot != null) {
                            // getValue returns the company node as a map. Each listed field must
                            // be a string or its cast throws ClassCastException, and a missing
                            // field gives null, which putString treats as removing that key.
                            final HashMap<String, Object> objectList = (HashMap<String, Object>) dataSnapshot.getValue();
                            sharedPrefEditor.putString("color_acento", (String)objectList.get("color_acento"));
                            sharedPrefEditor.putString("color_fondo", (String)objectList.get("color_fondo"));
                            sharedPrefEditor.putString("color_primario", (String)objectList.get("color_primario"));
                            sharedPrefEditor.putString("color_secundario", (String)objectList.get("color_secundario"));
                            sharedPrefEditor.putString("logo", (String)objectList.get("logo"));
                            sharedPrefEditor.putString("tipo_usuario", tipo);
                            sharedPrefEditor.putBoolean("mostrar_filtro", true);
                            sharedPrefEditor.apply();
                            // Only the first matching company triggers the apply and navigation.
                            mDatabase.getReference().child("empresas")
                                    .orderByChild("empresa_uid").equalTo(empresaUid).removeEventListener(this);
                            // Navigation comes after apply, so the company settings are already in
                            // the in-memory preferences when the next screen starts.
                            changeActivity(tipo);
                        }
                    }

                    @Override
                    public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                    }

                    @Override
                    public void onChildRemoved(DataSnapshot dataSnapshot) {

                    }

                    @Override
                    public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // A failed or denied query still navigates after showing the error. For
                        // these user types that means AgenteEncuestasActivity without the company
                        // settings being saved.
                        Toast.makeText(SplashActivity.this, databaseError.getMessage(), Toast.LENGTH_LONG).show();
                        changeActivity(tipo);
                    }
                });
            }
        }else{
            // Reached when loged is false or there is no Firebase session.
            Intent intent = new Intent(this, UpdatePasswordActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * The parameter shadows the field, but both hold the same value at every call here. Staff
     * types open the web address with ACTION_VIEW in whatever app handles it. Every other value,
     * including the default tipo, opens AgenteEncuestasActivity. Both branches finish the splash,
     * so back does not return to it.
     */
    private void changeActivity(String tipo){
        if(tipo.equals("administrador") ||  tipo.equals("manager") || tipo.equals("supervisor")){
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://app.survey-portal.example")));
            finish();
        }else{
            Intent intent = new Intent(this, AgenteEncuestasActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
