/*
 * Signs a user in by email and password, either typed or pushed through a six-character code that
 * is shown on screen and watched under autenticacion/<code>, then caches profile and company data
 * and opens the screen for the user's role. After sign-in, any pending usuarios/<uid>/newPassword
 * is applied to the account before getUserInfo and getEmpresaInfo run as chained one-shot reads.
 * mTipo, mSucursal, tipoSupervisor, asignado and empresaUid carry values from the first read into
 * the second. The progress dialog built in btnLoginPressed stays up across that chain. Storage
 * permissions, then location permissions, are requested at start.
 */
package com.elrero.smartinsights.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.orm.SugarRecord;
import com.elrero.smartinsights.R;
import com.elrero.smartinsights.models.Distrito;
import com.elrero.smartinsights.models.Encuesta;
import com.elrero.smartinsights.models.Question;
import com.elrero.smartinsights.models.Region;
import com.elrero.smartinsights.models.Respuesta;
import com.elrero.smartinsights.models.Sucursal;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;

public class UpdatePasswordActivity extends AppCompatActivity {

    private static final String TAG = "Login";
    /**
     * Request code for the location request. The storage request uses the literal 1, and
     * onRequestPermissionsResult tells the two apart by these values.
     */
    private static final int PERMISSION_REQUEST_CODE_LOCATION = 2;

    // [START declare_auth]
    private FirebaseAuth mAuth;
    // [END declare_auth]
    private FirebaseAuth.AuthStateListener mAuthListener;

    /**
     * Filled either by the user or by the code listener in onCreate, and read by btnLoginPressed
     * and btnForgotPassword.
     */
    EditText mailET;
    EditText passwordET;
    /**
     * Starts empty so the equals checks in getEmpresaInfo compare against a non-null string;
     * getUserInfo sets it from the profile's tipo.
     */
    String mTipo = "";
    /**
     * Set by getUserInfo from empresa_uid, then used by getEmpresaInfo and put into the intents it
     * starts.
     */
    String empresaUid;
    /**
     * Branch id of a plain user, matched against the company's sucursales keys to find that
     * branch's region and district.
     */
    String mSucursal = "";
    /**
     * Read from tipo_asignado by getUserInfo; getEmpresaInfo compares it with region, distrito and
     * sucursal to choose how a supervisor's data is filtered.
     */
    String tipoSupervisor;
    /**
     * Ids assigned to a supervisor. Only set when tipo is supervisor, and iterated by each
     * supervisor filter in getEmpresaInfo.
     */
    ArrayList<String> asignado;

    /**
     * One default database handle, static so every instance of the activity shares it.
     */
    private static final FirebaseDatabase mDatabase = FirebaseDatabase.getInstance();
    /**
     * Created anew on each login attempt and dismissed by whichever step ends the chain; later
     * steps assume btnLoginPressed has already built it.
     */
    private ProgressDialog mAuthProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the login layout; mailET, passwordET, termsBtn and codeLbl all come from it.
        setContentView(R.layout.activity_login);

        mailET = (EditText) findViewById(R.id.mailET);
        passwordET = (EditText) findViewById(R.id.passwordET);

        Button termsBtn = (Button) findViewById(R.id.termsBtn);

        termsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the terms page in whatever app handles ACTION_VIEW for this address.
                Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/terms_and_conditions.html?alt=media&token=YOUR_DOWNLOAD_TOKEN"));
                startActivity(browseIntent);
            }
        });

        codeLbl = (TextView) findViewById(R.id.codeLbl);


        // Generated in each onCreate, so a recreated activity shows and registers a new code.
        String randomString = getRandomString(6);

        // Offline, the label shows a no-connection message instead of the code, but the code node
        // is still written and listened to below.
        if (!isNetworkAvailable()){
            codeLbl.setText("SIN CONEXIÓN A INTERNET");
        }else {
            codeLbl.setText(randomString);
        }



        codeLbl.setVisibility(View.VISIBLE);

        // Creates the node before the listener is attached, so the code path exists for whoever
        // pushes credentials into it.
        createChildFB(randomString);


        // Kept in fields so onDestroy can detach the listener; otherwise it would keep firing for
        // this code after the activity is gone.
        mCodeRef = FirebaseDatabase.getInstance().getReference().child("autenticacion").child(randomString);
        mCodeListener = mCodeRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Runs on every change to the code node, not just once, and each non-null snapshot
                // rewrites both fields.
                if (dataSnapshot.getValue() != null){
                    HashMap map = (HashMap) dataSnapshot.getValue();
                    String correo,password;


                    // Missing keys become empty strings, so the fields are cleared rather than
                    // left holding older text.
                    if (map.get("correo") != null){
                        correo = (String) map.get("correo");
                    }else{
                        correo = "";
                    }

                    if (map.get("password") != null){
                        password = (String) map.get("password");
                    }else{
                        password = "";
                    }


                    mailET.setText(correo);
                    passwordET.setText(password);


                    // Login starts only when both keys are present. A node holding just
                    // valido=true clears both fields and stops here. Passing null is fine because
                    // btnLoginPressed never reads its view.
                    if (map.get("correo") != null && map.get("password") != null){
                        btnLoginPressed(null);
                    }


                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Starts the permission chain: storage first, then folder creation, then location.
        requestPermisos();

        // Assigned here because onStart, which runs after onCreate, adds the listener to it.
        mAuth = FirebaseAuth.getInstance();

        // Auth
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                // This listener only logs sign-outs; navigation is driven by the login chain, not
                // by auth state.
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    // User is signed in
                } else {
                    // User is signed out
                    Log.d(TAG, "onAuthStateChanged:signed_out");
                }
            }
        };
    }

    /**
     * Sets valido=true under autenticacion/<code>, the same path the listener in onCreate watches.
     */
    private void createChildFB(String code) {

        FirebaseDatabase.getInstance().getReference().child("autenticacion").child(code).child("valido").setValue(true);

    }

    /**
     * Returns true only when an active network exists and reports itself connected; a null active
     * network counts as offline.
     */
    private boolean isNetworkAvailable() {


        ConnectivityManager conMng = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = conMng.getActiveNetworkInfo();

        if (netInfo != null &&
                netInfo.isConnected()) {
            return true;
        }

        return false;
    }

    private void requestPermisos() {


        // Runtime permissions apply above API 22; on older versions the permissions are granted at
        // install, so folders are made at once.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1){
            // If either storage permission is missing, a non-cancellable explanation dialog leads
            // into the system request. When both are already granted, nothing further runs from
            // here, so neither createFolders nor the location request is reached on this path.
            if ( checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){

                new AlertDialog.Builder(this,R.style.CustomTheme_Dialog)
                        .setTitle("ATENCION")
                        .setMessage("Para continuar, por favor habilita los siguientes permisos.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showRequestPermission();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setCancelable(false)
                        .create().show();

            }

        }else{
            createFolders();
        }



    }

    /**
     * Uses request code 1, which onRequestPermissionsResult routes to the storage branch.
     */
    private void showRequestPermission() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1){
            requestPermissions(new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, 1);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only the first result is checked, which is READ_EXTERNAL_STORAGE given the order of the
        // request arrays.
        if (requestCode == 1){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                // Granted storage leads on to folder creation and from there to the location
                // request.
                createFolders();
            }
            else{
                // Denied storage opens a dialog that either asks again or closes the activity.
                showNoPermission();
            }


        }else if (requestCode == PERMISSION_REQUEST_CODE_LOCATION){
            // A granted location needs no follow-up; a denial shows the retry-or-close dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){

            }else{
                showNoLocationPermission();
            }

        }

    }

    /**
     * Builds three paths of the form <external storage>/<app_name>/<folder> for slider, assets and
     * backups; mkdirs also creates the app folder itself the first time.
     */
    private void createFolders() {


        String mypath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + this.getResources().getString(R.string.app_name) + "/slider";
        File archivo = new File(mypath);
        if (!archivo.exists()){
            archivo.mkdirs();
        }

        String mypath2 = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + this.getResources().getString(R.string.app_name) + "/assets";
        File archivo2 = new File(mypath2);
        if (!archivo2.exists()){
            archivo2.mkdirs();
        }

        String mypath3 = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + this.getResources().getString(R.string.app_name) + "/backups";
        File archivo3 = new File(mypath3);
        if (!archivo3.exists()){
            archivo3.mkdirs();
        }

        // Location is asked for only after the storage step, so its prompt follows the storage
        // one.
        showLocationPermissions();

    }

    /**
     * Cancelling finishes the activity; "Dar Permiso" repeats the storage request with code 1, so
     * its answer comes back through onRequestPermissionsResult again.
     */
    private void showNoPermission() {

        new android.app.AlertDialog.Builder(this,R.style.CustomTheme_Dialog)
                .setTitle("ATENCION")
                .setMessage("Para el buen funcionamiento de esta aplicacición, es necesario que apruebes este permiso.")
                .setPositiveButton("Dar Permiso", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Activity.requestPermissions exists only from API 23, hence this version
                        // check before calling it.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            requestPermissions(new String[]{
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            }, 1);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();


                        UpdatePasswordActivity.this.finish();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_info)
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Does nothing on API 22 and below, where location is granted at install time.
     */
    private void showLocationPermissions(){
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1){
            requestPermissions(new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            }, PERMISSION_REQUEST_CODE_LOCATION);
        }
    }

    /**
     * Same retry-or-close pattern as showNoPermission, but with request code 2 so the answer
     * reaches the location branch.
     */
    private void showNoLocationPermission() {

        new android.app.AlertDialog.Builder(this,R.style.CustomTheme_Dialog)
                .setTitle("ATENCION")
                .setMessage("Para el buen funcionamiento de esta aplicacición, es necesario que apruebes este permiso.")
                .setPositiveButton("Dar Permiso", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            requestPermissions(new String[]{
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION
                            }, PERMISSION_REQUEST_CODE_LOCATION );
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();


                        UpdatePasswordActivity.this.finish();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_info)
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Uses the raw field text, without the lowercasing and space removal that login applies, and
     * rejects only an empty field.
     */
    public void btnForgotPassword(View view) {

        if (mailET.getText().toString().equals("")){
            mailET.setError("Por favor, ingresa un correo electrónico");
            return;
        }

        // Any failed task, whatever its cause, is reported with the no-account message.
        FirebaseAuth.getInstance().sendPasswordResetEmail(mailET.getText().toString())
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            new AlertDialog.Builder(UpdatePasswordActivity.this,R.style.CustomTheme_Dialog)
                                    .setTitle("ATENCION")
                                    .setMessage("Por favor revisa tu correo, un link de recuperación se ha generado")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .create()
                                    .show();

                        }else{


                            new AlertDialog.Builder(UpdatePasswordActivity.this,R.style.CustomTheme_Dialog)
                                    .setTitle("ATENCION")
                                    .setMessage("No existe una cuenta con este correo.")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .create()
                                    .show();
                        }
                    }
                });



    }


    /**
     * The view argument is never read, which is what lets the code listener call this with null.
     */
    public void btnLoginPressed(View view) {
        // Built before validation but shown only once both checks pass, so a rejected input never
        // shows it.
        mAuthProgressDialog = new ProgressDialog(this);
        mAuthProgressDialog.setTitle("CONECTANDO AL SERVIDOR");
        mAuthProgressDialog.setMessage("Iniciando Sesión");
        mAuthProgressDialog.setCancelable(false);


        String mail = mailET.getText().toString().toLowerCase();
        String pass = passwordET.getText().toString();


        mail = mail.replace(" ","");


        // Check for a valid email address.
        if (!isEmailValid(mail)) {
            // The validators set the field error themselves, so returning is enough here.
            return;
        }

        // Check for a valid password.
        if (!isPasswordValid(pass)) {
            return;
        }

        mAuthProgressDialog.show();

        // Passing this activity scopes the listener to it, so the callback is removed when the
        // activity stops.
        mAuth.signInWithEmailAndPassword(mail, pass)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // If sign in fails, display a message to the user. If sign in succeeds
                        // fetch the new password assigned to the user.
                        if (!task.isSuccessful()) {
                            Log.d(TAG, "signInWithEmail", task.getException());
                            // Shows the exception's message and dismisses the dialog, which ends
                            // the chain for a failed sign-in.
                            Toast.makeText(UpdatePasswordActivity.this,task.getException().getLocalizedMessage(),
                                    Toast.LENGTH_SHORT).show();

                            mAuthProgressDialog.dismiss();
                        }else{

                            // On success the chain continues: pending password first, then
                            // profile, then company.
                            fetchNewPassword();

                        }
                    }
                });
    }

    /**
     * Reads usuarios/<uid>/newPassword once. A value means a new password waits to be applied; no
     * value goes straight to the profile. getCurrentUser is non-null here because this runs only
     * after a successful sign-in.
     */
    private void fetchNewPassword() {

        mDatabase.getReference().child("usuarios")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("newPassword")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getValue() != null){
                            // The cast requires the node to hold text.
                            String password = (String) dataSnapshot.getValue();
                            updateUserPassword(password);
                        }else{
                            getUserInfo();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        // A cancelled read is treated like a missing value so the login can still
                        // finish.
                        getUserInfo();
                    }
                });


    }

    /**
     * Applies the new password to the signed-in account; getUserInfo runs after the update whether
     * it succeeded or not.
     */
    private void updateUserPassword(final String password) {

        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser user = auth.getCurrentUser();

        user.updatePassword(password)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "User password updated.");

                            // Only a successful update is copied into the database.
                            changePassWordinDB(password);

                        }
                        getUserInfo();
                    }
                });


    }

    /**
     * Writes the password to usuarios/<uid>/contrasena without waiting for the result, then
     * dismisses the dialog and shows a confirmation; the login chain still goes on through
     * getUserInfo.
     */
    private void changePassWordinDB(String password) {

        mDatabase.getReference("usuarios")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("contrasena")
                .setValue(password);


        mAuthProgressDialog.dismiss();
        Toast.makeText(UpdatePasswordActivity.this, "SE HA CAMBIADO LA CONTRASENA",Toast.LENGTH_SHORT).show();


    }


    /**
     * Reads the whole usuarios/<uid> node once. A profile without tipo ends the chain with only
     * the dialog dismissed.
     */
    private void getUserInfo() {


        mDatabase.getReference().child("usuarios")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot ds) {

                        if (ds.getValue() != null && ((HashMap) ds.getValue()).get("tipo") != null){
                            // Uses the preferences file named by R.string.pref_name in private
                            // mode; later screens read these keys.
                            SharedPreferences prefs = getApplicationContext().getSharedPreferences(
                                    getResources().getString(R.string.pref_name), MODE_PRIVATE);

                            SharedPreferences.Editor editor = prefs.edit();


                            HashMap map = (HashMap) ds.getValue();

                            String tipo = (String) map.get("tipo");
                            // Kept in a field as well as in preferences because getEmpresaInfo
                            // needs it as the company key.
                            empresaUid = (String) map.get("empresa_uid");


                            editor.putString("tipo", tipo);
                            mTipo = tipo;
                            editor.putString("empresa_uid", empresaUid);

                            // Branch, district and region are written only when present; keys
                            // absent from this profile keep whatever value an earlier login
                            // stored.
                            if (map.get("sucursal") != null){
                                editor.putString("sucursal", (String) map.get("sucursal"));
                                mSucursal = (String) map.get("sucursal");
                            }


                            if (map.get("distrito") != null){
                                editor.putString("distrito", (String) map.get("distrito"));

                            }

                            if (map.get("region") != null){
                                editor.putString("region", (String) map.get("region"));

                            }

                            if (map.get("tipo") != null){

                                tipoSupervisor = (String) map.get("tipo_asignado");

                                if (tipo.equals("supervisor")){
                                    // The cast requires asignado to be stored as a list; users of
                                    // any other tipo leave the field unset.
                                    asignado = (ArrayList<String>) map.get("asignado");
                                }


                            }


                            // loged=true and is_locked=false mark the session as open, and
                            // tipo_usuario repeats tipo under a second key.
                            editor.putString("tipo_usuario", tipo);
                            editor.putString("correo", FirebaseAuth.getInstance().getCurrentUser().getEmail());
                            editor.putBoolean("loged", true);
                            editor.putBoolean("is_locked",false);

                            // apply writes to disk in the background, but the new values are
                            // visible to this process's later reads straight away.
                            editor.apply();


                            // Administrators skip the company read entirely; every other tipo goes
                            // on to getEmpresaInfo.
                            if (tipo.equals("administrador")){
                                startAdminActivity();
                            }else{
                                getEmpresaInfo(empresaUid);
                            }



                        }else{
                            // A profile without tipo leaves the user on this screen.
                            mAuthProgressDialog.dismiss();
                        }



                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        mAuthProgressDialog.dismiss();
                        Toast.makeText(UpdatePasswordActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void showLogedAlert() {

        new android.app.AlertDialog.Builder(this,R.style.CustomTheme_Dialog)
                .setTitle("ATENCIÓN!")
                .setMessage("Existe un dispostivo logeado con esta cuenta." +
                        "Por favor cierre sesión y vuelvalo a intentar.")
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

    }

    /**
     * Dismisses the dialog before leaving, and finishes so Back does not return to this screen.
     */
    private void startAdminActivity() {
        mAuthProgressDialog.dismiss();

        startActivity(new Intent(this, AdminActivity.class));
        finish();
    }

    /**
     * Reads empresas/<empresauid> once, caches branding in preferences, then acts on mTipo:
     * manager and supervisor save location records locally and open a survey list, usuario opens
     * the agent screen. A tipo other than these three opens no screen.
     */
    private void getEmpresaInfo(String empresauid) {
        mDatabase.getReference().child("empresas")
                .child(empresauid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot ds) {

                if (ds.getValue() != null){

                    SharedPreferences prefs = getApplicationContext().getSharedPreferences(
                            getResources().getString(R.string.pref_name), MODE_PRIVATE);

                    SharedPreferences.Editor editor = prefs.edit();


                    HashMap map = (HashMap) ds.getValue();

                    editor.putString("codigo", (String) map.get("codigo"));
                    // Empty colours fall back to black; for example color_acento = "" is stored as
                    // "#000000".
                    if (map.get("color_acento") == null || map.get("color_acento").equals("")){
                        editor.putString("color_acento", "#000000");
                    }else{
                        editor.putString("color_acento", (String) map.get("color_acento"));
                    }

                    if (map.get("color_primario").equals("")){
                        editor.putString("color_primario", "#000000");
                    }else{
                        editor.putString("color_primario", (String) map.get("color_primario"));
                    }

                    if (map.get("color_secundario").equals("")){
                        editor.putString("color_secundario", "#000000");
                    }else{
                        editor.putString("color_secundario", (String) map.get("color_secundario"));
                    }

                    editor.putString("logo", (String) map.get("logo"));
                    editor.putString("nombre", (String) map.get("nombre"));

                    // A plain user's region and district come from the company's copy of their
                    // branch, replacing the values getUserInfo stored. Only the key equal to
                    // mSucursal is used.
                    if (mTipo.equals("usuario")){

                        if (map.get("sucursales") != null){
                            HashMap sucursales = (HashMap) map.get("sucursales");


                            for (Object objUid : sucursales.keySet()) {
                                String uid = (String) objUid;


                                if (uid.equals(mSucursal)){
                                    HashMap sucursalInfo = (HashMap) sucursales.get(uid);

                                    String region = (String) sucursalInfo.get("region");
                                    String distrito = (String) sucursalInfo.get("distrito");

                                    editor.putString("region", region);
                                    editor.putString("distrito", distrito);

                                }
                            }

                        }



                    }

                    // One apply covers the branding and the usuario overrides above; the branches
                    // below write to SugarRecord instead of preferences.
                    editor.apply();

                    // Managers get every region with all its districts and every company branch
                    // saved locally.
                    if (mTipo.equals("manager")){

                        if (map.get("regiones") != null){
                            HashMap regiones = (HashMap) map.get("regiones");


                            for (Object objUid : regiones.keySet()) {
                                String uid = (String) objUid;


                                HashMap regionInfo = (HashMap) regiones.get(uid);


                                // Each district is saved with the id of the region it belongs to,
                                // and the region itself is saved after them.
                                Region region = new Region(uid, (String) regionInfo.get("nombre"),empresauid);

                                if (regionInfo.get("distritos") != null){

                                    HashMap distritos = (HashMap) regionInfo.get("distritos");
                                    for (Object objUidDistrito : distritos.keySet()) {
                                        String uidDistrito = (String) objUidDistrito;


                                        HashMap distritoInfo = (HashMap) distritos.get(uidDistrito);


                                        Distrito distrito = new Distrito(uidDistrito, (String) distritoInfo.get("nombre"),uid, empresauid);
                                        SugarRecord.save(distrito);



                                    }
                                }

                                // Guardar Region

                                SugarRecord.save(region);

                            }

                        }

                        if (map.get("sucursales") != null){
                            HashMap sucursales = (HashMap) map.get("sucursales");


                            for (Object objUid : sucursales.keySet()) {
                                String uid = (String) objUid;


                                HashMap sucursalInfo = (HashMap) sucursales.get(uid);


                                // Guardar Sucursal
                                Sucursal sucursal = new Sucursal(sucursalInfo, uid, empresauid);
                                // Sucursal is built from the raw branch map together with its id
                                // and the company id.
                                SugarRecord.save(sucursal);



                            }

                        }

                        mAuthProgressDialog.dismiss();

                        // The region, district and branch extras carry the literal "uid", with
                        // tipo "general".
                        Intent intent = new Intent(UpdatePasswordActivity.this, EncuestasActivity.class);
                        intent.putExtra("empresauid", empresaUid);
                        intent.putExtra("regionuid", "uid");
                        intent.putExtra("distritouid", "uid");
                        intent.putExtra("sucursaluid", "uid");
                        intent.putExtra("tipo", "general");

                        startActivity(intent);
                        finish();


                    }else if (mTipo.equals("supervisor")){

                        // Region supervisors: for each assigned id, the matching region with all
                        // its districts, plus every branch whose region equals that id, is saved.
                        // Example: asignado ["R1"] with regions R1 and R2 saves R1, its districts
                        // and R1's branches, and nothing of R2.
                        if ("region".equals(tipoSupervisor)){

                            for (String uidAsignado : asignado){


                                if (map.get("regiones") != null) {
                                    HashMap regiones = (HashMap) map.get("regiones");

                                    for (Object objUid : regiones.keySet()) {
                                        String uid = (String) objUid;

                                        if (uid.equals(uidAsignado)){

                                            HashMap regionInfo = (HashMap) regiones.get(uid);

                                            Region region = new Region(uid, (String) regionInfo.get("nombre"), empresauid);

                                            if (regionInfo.get("distritos") != null){

                                                HashMap distritos = (HashMap) regionInfo.get("distritos");
                                                for (Object objUidDistrito : distritos.keySet()) {
                                                    String uidDistrito = (String) objUidDistrito;


                                                    HashMap distritoInfo = (HashMap) distritos.get(uidDistrito);


                                                    Distrito distrito = new Distrito(uidDistrito, (String) distritoInfo.get("nombre"), uid, empresauid);
                                                    SugarRecord.save(distrito);



                                                }
                                            }

                                            // Guardar Region

                                            SugarRecord.save(region);


                                        }




                                    }

                                }


                                if (map.get("sucursales") != null) {
                                    HashMap sucursales = (HashMap) map.get("sucursales");


                                    for (Object objUid : sucursales.keySet()) {
                                        String uid = (String) objUid;
                                        HashMap sucursalInfo = (HashMap) sucursales.get(uid);


                                        // Checks for null first because a branch may lack a region
                                        // key.
                                        if (sucursalInfo.get("region") != null && sucursalInfo.get("region").equals(uidAsignado)){

                                            // Guardar Sucursal
                                            Sucursal sucursal = new Sucursal(sucursalInfo, uid, empresauid);
                                            SugarRecord.save(sucursal);

                                        }


                                    }

                                }

                            }








                        }else if ("distrito".equals(tipoSupervisor)){

                            // Recorrer todas las regiones con distritos asignados

                            if (map.get("regiones") != null) {
                                // District supervisors: every region is scanned, matching
                                // districts are saved, and the region itself is saved only if at
                                // least one of its districts was assigned. Example: asignado
                                // ["D2"], with R1 holding D1 and D2 and R2 holding D3, saves D2
                                // and R1 only.
                                HashMap regiones = (HashMap) map.get("regiones");


                                for (Object objUid : regiones.keySet()) {
                                    String uid = (String) objUid;

                                    // Reset for each region so that a match in one region does not
                                    // cause another region to be saved.
                                    boolean supervisaDistrito = false;


                                    HashMap regionInfo = (HashMap) regiones.get(uid);

                                    Region region = new Region(uid, (String) regionInfo.get("nombre"), empresauid);

                                    if (regionInfo.get("distritos") != null) {


                                        for (String uidAsignado : asignado) {


                                            HashMap distritos = (HashMap) regionInfo.get("distritos");
                                            for (Object objUidDistrito : distritos.keySet()) {
                                                String uidDistrito = (String) objUidDistrito;


                                                if (uidDistrito.equals(uidAsignado)) {


                                                    HashMap distritoInfo = (HashMap) distritos.get(uidDistrito);


                                                    Distrito distrito = new Distrito(uidDistrito, (String) distritoInfo.get("nombre"), uid, empresauid);
                                                    SugarRecord.save(distrito);

                                                    supervisaDistrito = true;



                                                }


                                            }
                                        }



                                    }

                                    if (supervisaDistrito){
                                        // Guardar Region

                                        SugarRecord.save(region);
                                    }

                                }

                            }


                            // Branches are kept when their distrito equals an assigned id. The
                            // value is cast and compared directly, so every branch must carry a
                            // distrito key.
                            if (map.get("sucursales") != null){

                                for (String uidAsignado : asignado) {

                                    HashMap sucursales = (HashMap) map.get("sucursales");

                                    for (Object objUid : sucursales.keySet()) {
                                        String uid = (String) objUid;
                                        HashMap sucursalInfo = (HashMap) sucursales.get(uid);


                                        if (((String) sucursalInfo.get("distrito")).equals(uidAsignado)){

                                            // Guardar Sucursal
                                            Sucursal sucursal = new Sucursal(sucursalInfo, uid, empresauid);
                                            SugarRecord.save(sucursal);

                                        }


                                    }

                                }

                            }

                        }


                        // Tested as a separate if, but tipoSupervisor holds a single value, so at
                        // most one of the three supervisor filters runs.
                        if ("sucursal".equals(tipoSupervisor)){

                            // Used as sets of ids: each key maps to itself, and the null check
                            // before put keeps one entry per id.
                            HashMap distritosSet = new HashMap();
                            HashMap regionesSet = new HashMap();

                            for (String uidAsignado : asignado) {
                                // Recorrer Sucursales

                                if (map.get("sucursales") != null){

                                    HashMap sucursales = (HashMap) map.get("sucursales");

                                    for (Object objUid : sucursales.keySet()) {
                                        String uid = (String) objUid;
                                        HashMap sucursalInfo = (HashMap) sucursales.get(uid);


                                        // Each assigned branch is saved, and its district and
                                        // region ids are collected for the pass below.
                                        if (uid.equals(uidAsignado)){

                                            // Guardar Sucursal
                                            Sucursal sucursal = new Sucursal(sucursalInfo, uid, empresauid);
                                            SugarRecord.save(sucursal);

                                            // A la vez guardar el distrito y region a quien pertenece


                                            if (distritosSet.get((String) sucursalInfo.get("distrito")) == null){
                                                distritosSet.put((String) sucursalInfo.get("distrito"),(String) sucursalInfo.get("distrito"));
                                            }

                                            if (regionesSet.get((String) sucursalInfo.get("region")) == null){
                                                regionesSet.put((String) sucursalInfo.get("region"),(String) sucursalInfo.get("region"));
                                            }

                                        }


                                    }

                                }

                            }


                            // Ahora recorrer regiones para obtener el distrito correspondiente

                            if (map.get("regiones") != null) {
                                // Second pass: each collected region is saved with only those of
                                // its districts that hold an assigned branch. Example: S1 in R1/D1
                                // and S2 in R1/D2 give regionesSet {R1} and distritosSet {D1, D2},
                                // so R1 is saved once with D1 and D2.
                                HashMap regiones = (HashMap) map.get("regiones");

                                // Primero recorrer los HashMaps de regiones que se almacenaron mediante
                                // las sucursales
                                for (Object objUidRegionesSet : regionesSet.keySet()) {
                                    String uidRegionesSet = (String) objUidRegionesSet;



                                    // Recorrer Regiones de la empresa
                                    for (Object objUid : regiones.keySet()) {
                                        String uid = (String) objUid;


                                        if (uid.equals(uidRegionesSet)){



                                            HashMap regionInfo = (HashMap) regiones.get(uid);

                                            Region region = new Region(uid, (String) regionInfo.get("nombre"), empresauid);

                                            if (regionInfo.get("distritos") != null){

                                                HashMap distritos = (HashMap) regionInfo.get("distritos");



                                                // Recorrer los HashMaps de distritos que se almacenaron mediante
                                                // las sucursales y compararlos con los distritos de la region para
                                                // guardarlos en SugarRecord

                                                for (Object objUidDistritosSet : distritosSet.keySet()) {
                                                    String uidDistritosSet = (String) objUidDistritosSet;


                                                    // Recorrer los distritos de esta region
                                                    for (Object objUidDistrito : distritos.keySet()) {
                                                        String uidDistrito = (String) objUidDistrito;


                                                        if (uidDistrito.equals(uidDistritosSet)){


                                                            HashMap distritoInfo = (HashMap) distritos.get(uidDistrito);


                                                            Distrito distrito = new Distrito(uidDistrito, (String) distritoInfo.get("nombre"),uid, empresauid);
                                                            SugarRecord.save(distrito);


                                                        }



                                                    }



                                                }


                                            }

                                            // Guardar Region

                                            SugarRecord.save(region);




                                        }



                                    }




                                }

                            }


                        }



                        // Supervisors clear the locally stored surveys before the list screen
                        // opens.
                        mAuthProgressDialog.dismiss();
                        Realm realm = Realm.getDefaultInstance();
                        final RealmResults<Encuesta> encuestas = realm.where(Encuesta.class).findAll();
                        // deleteAllFromRealm must run inside a write transaction;
                        // executeTransaction opens one and commits it.
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                encuestas.deleteAllFromRealm();
                            }
                        });
                        // Closes the Realm instance opened just above on this thread.
                        realm.close();


                        // Questions and answers stored through Sugar are cleared along with the
                        // Realm surveys.
                        Question.deleteAll(Question.class);
                        Respuesta.deleteAll(Respuesta.class);




                        Intent intent = new Intent(UpdatePasswordActivity.this, ListadoEncuestasActivity.class);
                        intent.putExtra("empresauid", empresaUid);
                        intent.putExtra("regionuid", "uid");
                        intent.putExtra("distritouid", "uid");
                        intent.putExtra("sucursaluid", "uid");
                        intent.putExtra("tipo", "general");

                        startActivity(intent);
                        finish();







                    }else if (mTipo.equals("usuario")){


                        // Agents get the same local cleanup but no region, district or branch
                        // records.
                        mAuthProgressDialog.dismiss();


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


                        // Local variable with the same name as the field; both hold the default
                        // database instance.
                        FirebaseDatabase mDatabase = FirebaseDatabase.getInstance();
                        DatabaseReference mRef = mDatabase.getReference("encuestas");

                        // keepSynced keeps this company's survey node cached and updated locally
                        // even while no listener is attached.
                        mRef.child(empresauid).keepSynced(true);


                        Intent intent = new Intent(UpdatePasswordActivity.this, AgenteEncuestasActivity.class);
                        startActivity(intent);
                        finish();


                    }



                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                mAuthProgressDialog.dismiss();
                Toast.makeText(UpdatePasswordActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * Email & Password
     **/

    public static String encodeEmail(String userEmail) {
        return userEmail.replace(".", ",");
    }



    /**
     * Validations
     **/
    private boolean isEmailValid(String email) {
        // An empty address gets its own message. Anything failing Patterns.EMAIL_ADDRESS, such as
        // "user@", gets the invalid-address message with the address filled in.
        boolean isGoodEmail =
                (email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches());
        if (email.equals("")){
            mailET.setError("Por favor, ingresa un correo electrónico");
            return false;
        }
        if (!isGoodEmail) {
            mailET.setError(String.format(getString(R.string.error_invalid_email_not_valid), email));
            return false;
        }
        return isGoodEmail;
    }

    /**
     * An empty password or one shorter than six characters is rejected with the same message:
     * "abc12" fails, "abc123" passes.
     */
    private boolean isPasswordValid(String password) {
        if (password.equals("")){
            passwordET.setError(getResources().getString(R.string.error_invalid_password_not_valid));
            return false;
        }


        if (password.length() < 6) {
            passwordET.setError(getResources().getString(R.string.error_invalid_password_not_valid));
            return false;
        }
        return true;
    }


    /**
     * The auth listener is attached only while the activity is started and is removed again in
     * onStop.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Add auth listener
        mAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }

    /**
     * Detaches the code listener so that changes under autenticacion/<code> stop reaching a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCodeRef != null && mCodeListener != null) {
            mCodeRef.removeEventListener(mCodeListener);
        }
    }

    /**
     * Shows either the login code or the no-connection message.
     */
    TextView codeLbl;
    private DatabaseReference mCodeRef;
    private ValueEventListener mCodeListener;
    /**
     * 36 symbols, ten digits and 26 lowercase letters; the result is uppercased on return.
     */
    private  static final String ALLOWED_CHARACTERS ="0123456789qwertyuiopasdfghjklzxcvbnm";
    /**
     * Picks each character independently with SecureRandom, giving 36^6 = 2,176,782,336 possible
     * six-character codes. Example: picks "a", "3", "k", "z", "0", "q" return "A3KZ0Q".
     */
    private static String getRandomString(int sizeOfRandomString)
    {
        SecureRandom random=new SecureRandom();
        StringBuilder sb=new StringBuilder(sizeOfRandomString);
        for(int i=0;i<sizeOfRandomString;++i)
            sb.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
        return sb.toString().toUpperCase();
    }
}
