/*
 * Publishes a listing of the app's backup folder to the realtime database. Each existing file in
 * the external-storage folder named after the app_name string plus "/backups" gets its own pushed
 * child under "listado_archivos" for the current user, holding its name, path, readable size and
 * modified date. The callback then receives a map from each file's absolute path to its generated
 * key, and afterwards the user's "estado_archivos" value is removed.
 */
package com.elrero.smartinsights.async;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.elrero.smartinsights.R;
import com.elrero.smartinsights.helpers.Utils;

import java.io.File;
import java.util.HashMap;

public class SendFilesInfoTask extends AsyncTask<Void, Void, Void> {
    Context mContext;
    BackupsInterface backupsInterface;
    /**
     * Filled during doInBackground, keyed by absolute path; the callback receives this same map.
     */
    HashMap<String, String> llavesArchivos = new HashMap<String, String>();

    public SendFilesInfoTask(Context mContex, BackupsInterface backupsInterface) {
        this.mContext = mContex;
        this.backupsInterface = backupsInterface;
    }

    @Override
    protected Void doInBackground(Void... params) {
        final FirebaseDatabase mDatabase = FirebaseDatabase.getInstance();
        String rute = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + mContext.getResources().getString(R.string.app_name) + "/backups";
        File backupsFolder = new File(rute);
        if (backupsFolder.isDirectory()) {
            if (backupsFolder.listFiles() != null) {
                for (File archivo : backupsFolder.listFiles()) {
                    if (archivo.exists()) {
                        HashMap<String, Object> data = new HashMap<>();
                        data.put("name", archivo.getName());
                        data.put("location", archivo.getAbsolutePath());
                        data.put("size", Utils.bytesToHumanWithMeasure(archivo.length()));
                        data.put("creation_date", Utils.getDateFromLong(archivo.lastModified()));
                        // push() only generates a unique key on the client here; the write happens
                        // on the next line at that key, so the key kept in the map matches the
                        // written child.
                        String key = mDatabase.getReference("listado_archivos").child(Utils.encodeEmail(FirebaseAuth.getInstance().getCurrentUser().getUid())).push().getKey();
                        llavesArchivos.put(archivo.getAbsolutePath(), key);
                        mDatabase.getReference("listado_archivos").child(Utils.encodeEmail(FirebaseAuth.getInstance().getCurrentUser().getUid())).child(key).setValue(data);
                    } else
                        System.out.println("The File does not exist");
                }
            }
        }

        // Runs on the background thread even when the folder is missing or empty, in which case
        // the map is empty.
        backupsInterface.onSuccess(llavesArchivos);
        mDatabase.getReference("usuarios").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("estado_archivos").removeValue();
        return null;
    }
}
