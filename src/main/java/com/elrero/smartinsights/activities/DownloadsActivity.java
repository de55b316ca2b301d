/*
 * Reads the slide entries stored in Firebase under the company id saved in shared preferences. It
 * keeps only those with a non-empty url and no local Slide record with the same Firebase key, and
 * hands them to a single-column DescargarsAdapter, passing this activity as its OnDownloadComplete
 * listener. Each downloadFinished call is counted against the number of listed slides. When the
 * count reaches it, or when nothing needs downloading, the "videos_descargados" preference is set
 * to true and the screen closes. The same counter decides whether Back asks for confirmation
 * first.
 */
package com.elrero.smartinsights.activities;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.elrero.smartinsights.R;
import com.elrero.smartinsights.adapters.DescargarsAdapter;
import com.elrero.smartinsights.interfaces.OnDownloadComplete;
import com.elrero.smartinsights.models.Slide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadsActivity extends AppCompatActivity implements OnDownloadComplete {
    /**
     * Database handle used for the one-time read of the slides node in onCreate.
     */
    FirebaseDatabase mDatabase = FirebaseDatabase.getInstance();
    private RecyclerView listadoDescargas;
    /**
     * Slides still to be downloaded. It is filled only in onDataChange, and its size is the target
     * that downloadsCompleted has to reach.
     */
    ArrayList<Slide> mSlides = new ArrayList<>();
    /**
     * Number of downloadFinished callbacks received so far. It is compared with mSlides.size()
     * both to decide when to finish and to decide whether Back warns.
     */
    Integer downloadsCompleted = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloads);

        // If "empresa_uid" was never stored, the literal "uid" is used, so the query then reads
        // the slides/uid node.
        SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.pref_name), MODE_PRIVATE);
        String empresa = prefs.getString("empresa_uid", "uid");

        listadoDescargas = (RecyclerView) findViewById(R.id.listadoDescargas);
        // The single-value listener fires once with the current contents of slides/<empresa> and
        // is not kept for later changes.
        mDatabase.getReference().child("slides").child(empresa).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // When the node holds no data, configureRV is never called, so the list stays
                // unset and the activity stays open.
                if (dataSnapshot.getValue() != null) {
                    HashMap<String, HashMap<String, String>> hashFirebaseSlides = new HashMap<>();
                    for (DataSnapshot postSnapshot: dataSnapshot.getChildren()) {
                        hashFirebaseSlides = new HashMap<>();
                        if (postSnapshot.getValue() != null) {
                            // Each child is read as a map of string fields. Only its "url" entry
                            // decides whether the child is kept.
                            HashMap<String, String> slide = (HashMap<String, String>) postSnapshot.getValue();
                            if (slide.get("url") != null && !slide.get("url").equals("")) {
                                Slide mSlide = new Slide(new HashMap<String, Object>(slide), postSnapshot.getKey());
                                // A non-empty result means a local row with this Firebase key
                                // already exists.
                                List<Slide> slides = Slide.find(Slide.class, "fbkey = ?", mSlide.getFbkey());

                                // only slides not yet stored locally need downloading
                                if (slides.size() < 1) {
                                    mSlides.add(mSlide);
                                }
                            }
                        }
                    }
                    // Runs once, after the whole snapshot has been scanned, so the adapter
                    // receives the complete list.
                    configureRV();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void configureRV() {
        // Nothing is left to download, for example when every remote slide already has a local
        // row. The flag is set and finish is requested without waiting for any callback.
        if (mSlides.size() < 1) {
            SharedPreferences pref = getApplicationContext().getSharedPreferences(getResources().getString(R.string.pref_name), MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = pref.edit();
            prefsEditor.putBoolean("videos_descargados", true);
            prefsEditor.apply();
            finish();
        }

        // A staggered grid with one span and vertical orientation lays the items out as a single
        // column.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        listadoDescargas.setLayoutManager(layoutManager);
        DescargarsAdapter adapter = new DescargarsAdapter(this, mSlides);
        listadoDescargas.setAdapter(adapter);
    }

    @Override
    public void downloadFinished() {
        // Comparing the Integer field with the int from size() unboxes it, so the values
        // themselves are compared. With 3 slides, the first two calls only count, and the third
        // makes the count 3, which sets the flag and closes the screen.
        downloadsCompleted++;
        if (downloadsCompleted == mSlides.size()) {
            SharedPreferences pref = getApplicationContext().getSharedPreferences(getResources().getString(R.string.pref_name), MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = pref.edit();
            prefsEditor.putBoolean("videos_descargados", true);
            prefsEditor.apply();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // While fewer completions than slides have been reported, a non-cancelable dialog asks
        // first. Its only button, Ok, closes the screen without setting "videos_descargados".
        if (downloadsCompleted < mSlides.size()) {
            AlertDialog dialog = new AlertDialog.Builder(this, R.style.CustomTheme_Dialog)
                    .setTitle("ATENCION")
                    .setMessage("Espera a que se descarguen todos los archivos para poder salir.Deseas salir de todo modos?")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).setIcon(android.R.drawable.ic_dialog_info).setCancelable(false)
                    .create();
            dialog.show();
        } else {
            // All listed slides have reported completion, or the list is empty, so the screen
            // closes at once.
            finish();
        }
    }
}
