/*
 * Shows one survey question's results compared across the regions, districts or branches of a
 * company, with one ViewPager tab per unit. onCreate reads the intent extras, loads the local list
 * of units for the chosen level and the question record, shows a blocking progress dialog, and
 * after a 1.5 second delay reads the survey's responses once from Firebase Realtime Database. The
 * callback clears the local Resultado and Comentario tables, builds Resultado and Comentario
 * objects from every response for this question, then dismisses the dialog and attaches the pager
 * adapter. The adapter asks getTableFragment, getBarFragment or getPieFragment for each tab, and
 * all of them read the fields filled in onCreate. The destroyed flag stops late callbacks from
 * touching a finished activity.
 */
package com.elrero.smartinsights.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.elrero.smartinsights.PieCharts.PieChartEscalaFragment;
import com.elrero.smartinsights.PieCharts.PieChartFragment;
import com.elrero.smartinsights.PieCharts.PieChartSmileFragment;
import com.elrero.smartinsights.R;
import com.elrero.smartinsights.barChartsFragments.BarChartAcuerdoFragment;
import com.elrero.smartinsights.barChartsFragments.BarChartEscalaFragment;
import com.elrero.smartinsights.barChartsFragments.BarChartFragment;
import com.elrero.smartinsights.barChartsFragments.BarChartSmileFragment;
import com.elrero.smartinsights.fragments.EmptyFragment;
import com.elrero.smartinsights.models.Comentario;
import com.elrero.smartinsights.models.Distrito;
import com.elrero.smartinsights.models.Question;
import com.elrero.smartinsights.models.Region;
import com.elrero.smartinsights.models.Resultado;
import com.elrero.smartinsights.models.Sucursal;
import com.elrero.smartinsights.resultados.ResultadoTextoFragment;
import com.elrero.smartinsights.tablefragments.ResultadosEscalaFragment;
import com.elrero.smartinsights.tablefragments.ResultadosSmileScaleFragment;
import com.elrero.smartinsights.tablefragments.TableResultadosFragment;
import com.elrero.smartinsights.tablefragments.TableResultadosImagenFrament;
import com.elrero.smartinsights.tablefragments.TableResultadosMultiAcuerdoFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ComparativoActivity extends AppCompatActivity {


    /**
     * Holds the intent extras once onCreate runs; every tab's arguments start as a copy of it, so
     * any extra the caller passes also reaches the chart and table fragments.
     */
    Bundle mBundle = new Bundle();
    private ViewPager pager;
    private TabLayout tablayout;

    /**
     * Chooses the comparison level: 0 makes one tab per region of the company, 1 one tab per
     * district of regionUid, and 2 one tab per branch of distritoUid. Any other value gives a
     * single tab titled "NOMBRE", and no location keys are added to the fragment arguments.
     */
    Integer tipo_sucural = 0;

    String regionUid = "uid";
    String distritoUid = "uid";

    /**
     * Display mode read by SectionPagerAdapter.getItem: "tabla", "barchart" or "piechart" pick the
     * fragment family.
     */
    String tipo = "tipo";
    String encuestauid = "uid";
    String empresauid = "uid";
    String preguntauid = "uid";

    /**
     * The question whose answers are compared; its getFbid() is both the key looked up in each
     * response map and the "preguntauid" passed to every fragment.
     */
    Question pregunta;

    /**
     * Only the list that matches tipo_sucural is loaded; the other two stay null, and the adapter
     * reads only that list.
     */
    List<Region> regiones;
    List<Distrito> distritos;
    List<Sucursal> sucursales;
    //firebase
    FirebaseDatabase mDatabase;
    private ProgressDialog mProgressDialog;
    private Handler handler;
    /**
     * Set in onDestroy and checked first in both database callbacks, because a single-value
     * listener cannot be withdrawn here and may still fire after the activity is gone.
     */
    private boolean destroyed;

    public ComparativoActivity() {
        // The database handle is taken at construction, so it is ready before onCreate schedules
        // the query.
        mDatabase = FirebaseDatabase.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comparativo);
        pager = (ViewPager) findViewById(R.id.pager);
        tablayout = (TabLayout) findViewById(R.id.tab_layout);


        // When the intent has extras but lacks "tipo_sucural", the level becomes 100, which takes
        // the single-tab path; with no extras at all it keeps the field default of 0.
        mBundle = getIntent().getExtras();
        if (mBundle != null) {
            tipo_sucural = mBundle.getInt("tipo_sucural", 100);
            tipo = mBundle.getString("tipo", "tipo");
            encuestauid = mBundle.getString("encuestauid", "uid");
            empresauid = mBundle.getString("empresauid", "uid");
            regionUid = mBundle.getString("regionuid", "uid");
            distritoUid = mBundle.getString("distritouid", "uid");
            preguntauid = mBundle.getString("preguntauid");
        }


        // Example: tipo_sucural 2 with distritouid "d1" loads the Sucursal rows whose empresa
        // equals empresauid and whose distrito is "d1", and each of those rows becomes one tab.
        if (tipo_sucural == 1) {
            distritos = Distrito.find(Distrito.class, "empresa = ? and region = ?", empresauid, regionUid);
        } else if (tipo_sucural == 2) {
            sucursales = Sucursal.find(Sucursal.class, "empresa = ? and distrito = ?", empresauid, distritoUid);
        } else if (tipo_sucural == 0) {
            regiones = Region.find(Region.class, " empresa = ?", empresauid);
        }

        // Binding the tabs to the pager now means the titles appear as soon as changePagerAdapter
        // sets an adapter.
        tablayout.setupWithViewPager(pager);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle("ESPERE");
        mProgressDialog.setMessage("Obteniendo datos");
        // Not cancelable, so only the database callbacks close it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        // Takes the first Question whose idpregunta matches; at least one must exist locally,
        // because get(0) on an empty list throws IndexOutOfBoundsException and onCreate fails.
        pregunta = Question.find(Question.class, "idpregunta = ?", preguntauid).get(0);





        // The query runs inside a Runnable so the handler can delay it and onDestroy can cancel it
        // before it starts.
        Runnable running = new Runnable() {
            @Override
            public void run() {
                // Reads the whole "resultados/<encuestauid>" subtree once; each child is a single
                // response stored as a map of fields.
                mDatabase.getReference().child("resultados").child(encuestauid).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(final DataSnapshot dataSnapshot) {
                        if (destroyed) {
                            return;
                        }
                        // Clears every local Resultado and Comentario row, not only this survey's,
                        // before the new snapshot is processed.
                        Resultado.deleteAll(Resultado.class);
                        Comentario.deleteAll(Comentario.class);
                        if (dataSnapshot.getValue() != null) {
                            for (DataSnapshot respuesta : dataSnapshot.getChildren()) {
                                // Each response is cast to a HashMap, so every child of the survey
                                // node is expected to be a map; any other value makes the cast
                                // throw.
                                HashMap data = (HashMap) respuesta.getValue();

                                // fecha is read before the validity check, but it is used only
                                // when the response is kept.
                                Long fecha = (Long) data.get("fecha");
                                // A response is skipped only when "invalido" is present and true;
                                // when it is missing or false, the response is processed.
                                if (data.get("invalido") != null) {
                                    if ((boolean) data.get("invalido")) {
                                        continue;
                                    }
                                }
                                if (data.get("comentarios") != null) {
                                    // "comentarios" maps question ids to comment text; each pair
                                    // becomes one Comentario carrying the response's date,
                                    // location and user.
                                    HashMap comentarios = (HashMap) data.get("comentarios");
                                    for (Object key : comentarios.keySet()) {
                                        Comentario comentario = new Comentario();
                                        comentario.setFecha(fecha);
                                        comentario.setIdcuestionario(encuestauid);
                                        comentario.setIdpregunta((String) key);
                                        comentario.setRespuesta((String) comentarios.get(key));
                                        comentario.setDistrito((String) data.get("distrito"));
                                        comentario.setRegion((String) data.get("region"));
                                        comentario.setSucursal((String) data.get("sucursal"));
                                        comentario.setUsuario((String) data.get("usuario"));
                                    }
                                }
                                // The answer's Java type decides how it is turned into rows: a
                                // String or a Long gives one Resultado, a list gives one per
                                // element, and a map gives one per key, but only for
                                // "multiple_acuerdo" questions.
                                if (data.get(pregunta.getFbid()) != null) {
                                    if (data.get(pregunta.getFbid()) instanceof String) {
                                        Resultado resultado = new Resultado();
                                        resultado.setFecha(fecha);
                                        resultado.setIdcuestionario(encuestauid);
                                        resultado.setIdpregunta(pregunta.getFbid());
                                        // Single-choice answers keep the option id in idrespuesta
                                        // and an empty respuesta, while the smile, text and scale
                                        // branches keep the answer in respuesta and an empty
                                        // idrespuesta.
                                        if (pregunta.getTipo().equals("unica") || pregunta.getTipo().equals("unicaurl")) {
                                            resultado.setIdrespuesta((String) data.get(pregunta.getFbid()));
                                            resultado.setRespuesta("");
                                            resultado.setDistrito((String) data.get("distrito"));
                                            resultado.setRegion((String) data.get("region"));
                                            resultado.setSucursal((String) data.get("sucursal"));
                                            resultado.setUsuario((String) data.get("usuario"));
                                        } else if (pregunta.getTipo().equals("smile") || pregunta.getTipo().equals("smile_comentario")) {
                                            resultado.setIdrespuesta("");
                                            resultado.setRespuesta((String) data.get(pregunta.getFbid()));
                                            resultado.setDistrito((String) data.get("distrito"));
                                            resultado.setRegion((String) data.get("region"));
                                            resultado.setSucursal((String) data.get("sucursal"));
                                            resultado.setUsuario((String) data.get("usuario"));
                                        } else if (pregunta.getTipo().equals("texto")) {
                                            resultado.setIdrespuesta("");
                                            resultado.setRespuesta((String) data.get(pregunta.getFbid()));
                                            resultado.setDistrito((String) data.get("distrito"));
                                            resultado.setRegion((String) data.get("region"));
                                            resultado.setSucursal((String) data.get("sucursal"));
                                            resultado.setUsuario((String) data.get("usuario"));
                                        } else if (pregunta.getTipo().equals("escala") || pregunta.getTipo().equals("nps")) {
                                            // For "escala" and "nps", an empty or null string is
                                            // recorded as respuesta "0"; in that branch
                                            // idrespuesta is not set.
                                            if (!TextUtils.isEmpty((String) data.get(pregunta.getFbid()))) {
                                                resultado.setIdrespuesta("");
                                                resultado.setRespuesta((String) data.get(pregunta.getFbid()));
                                                resultado.setDistrito((String) data.get("distrito"));
                                                resultado.setRegion((String) data.get("region"));
                                                resultado.setSucursal((String) data.get("sucursal"));
                                                resultado.setUsuario((String) data.get("usuario"));
                                            } else {
                                                resultado.setRespuesta("0");
                                                resultado.setDistrito((String) data.get("distrito"));
                                                resultado.setRegion((String) data.get("region"));
                                                resultado.setSucursal((String) data.get("sucursal"));
                                                resultado.setUsuario((String) data.get("usuario"));
                                            }
                                        }
                                    } else if (data.get(pregunta.getFbid()) instanceof Long) {
                                        Resultado resultado = new Resultado();
                                        resultado.setFecha(fecha);
                                        resultado.setIdcuestionario(encuestauid);
                                        resultado.setIdpregunta(pregunta.getFbid());
                                        resultado.setIdrespuesta("");
                                        resultado.setRespuesta(String.valueOf((long) data.get(pregunta.getFbid())));
                                        resultado.setDistrito((String) data.get("distrito"));
                                        resultado.setRegion((String) data.get("region"));
                                        resultado.setSucursal((String) data.get("sucursal"));
                                        resultado.setUsuario((String) data.get("usuario"));
                                    } else if (data.get(pregunta.getFbid()) instanceof ArrayList) {
                                        // Multiple-choice answers arrive as a list of option ids;
                                        // for example, ["a", "c"] gives two Resultado objects with
                                        // idrespuesta "a" and "c" and an empty respuesta.
                                        ArrayList respuestas = (ArrayList) data.get(pregunta.getFbid());
                                        for (int i = 0; i < respuestas.size(); i++) {
                                            Resultado resultado = new Resultado();
                                            resultado.setFecha(fecha);
                                            resultado.setIdcuestionario(encuestauid);
                                            resultado.setIdpregunta(pregunta.getFbid());
                                            resultado.setIdrespuesta((String) respuestas.get(i));
                                            resultado.setRespuesta("");
                                            resultado.setDistrito((String) data.get("distrito"));
                                            resultado.setRegion((String) data.get("region"));
                                            resultado.setSucursal((String) data.get("sucursal"));
                                            resultado.setUsuario((String) data.get("usuario"));
                                        }
                                    } else if (data.get(pregunta.getFbid()) instanceof HashMap) {
                                        // Agreement answers map each statement id to the chosen
                                        // level; for example, {"s1": "3"} gives idrespuesta "s1"
                                        // and respuesta "3". Maps for other question types are
                                        // ignored.
                                        if (pregunta.getTipo().equals("multiple_acuerdo")) {
                                            HashMap respuestas = (HashMap) data.get(pregunta.getFbid());
                                            for (Object key : respuestas.keySet()) {
                                                Resultado resultado = new Resultado();
                                                resultado.setFecha(fecha);
                                                resultado.setIdcuestionario(encuestauid);
                                                resultado.setIdpregunta(pregunta.getFbid());
                                                resultado.setIdrespuesta((String) key);
                                                resultado.setRespuesta((String) respuestas.get(key));
                                                resultado.setDistrito((String) data.get("distrito"));
                                                resultado.setRegion((String) data.get("region"));
                                                resultado.setSucursal((String) data.get("sucursal"));
                                                resultado.setUsuario((String) data.get("usuario"));
                                            }
                                        }
                                    }
                                }
                            }


                        }

                        // The dialog is dismissed and the adapter attached only once the snapshot
                        // has been processed, so fragments are created after that work is done.
                        mProgressDialog.dismiss();
                        changePagerAdapter();
                    }


                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // A failed or denied read still closes the dialog and shows the tabs, so
                        // the user is not left on the non-cancelable dialog.
                        if (destroyed) {
                            return;
                        }
                        mProgressDialog.dismiss();
                        changePagerAdapter();
                    }
                });
            }
        };

        handler = new Handler();
        // The query starts 1500 ms after onCreate; until it finishes, the pager has no adapter and
        // shows no pages.
        handler.postDelayed(running, 1500);


    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        // Removing the pending runnable stops the query from being issued after destruction; the
        // destroyed flag covers a query that has already been sent.
        handler.removeCallbacksAndMessages(null);
        // The dialog is dismissed here as well, because the activity can be destroyed while the
        // dialog is still showing, before either callback runs.
        mProgressDialog.dismiss();
        super.onDestroy();
    }

    private void changePagerAdapter() {
        // A new adapter is created on every call; FragmentStatePagerAdapter asks getItem for fresh
        // fragments when pages are first shown.
        SectionPagerAdapter adapter = new SectionPagerAdapter(getSupportFragmentManager());
        //number of pages kept off screen on each side
        pager.setOffscreenPageLimit(0);
        pager.setAdapter(adapter);
    }


    /**
     * Inner class so it can read tipo, tipo_sucural and the unit lists of the enclosing activity
     * directly.
     */
    public class SectionPagerAdapter extends FragmentStatePagerAdapter {
        public SectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The display mode is checked for every page; with any other mode, no fragment is
            // created and null is returned.
            if (tipo.equals("tabla")) {
                return getTableFragment(position);
            } else if (tipo.equals("barchart")) {
                return getBarFragment(position);
            } else if (tipo.equals("piechart")) {
                return getPieFragment(position);
            } else {
                return null;
            }

        }

        @Override
        public int getCount() {
            // The tab count equals the size of the list loaded for the level, so an empty list
            // leaves the pager with no pages.
            if (tipo_sucural == 1) {
                return distritos.size();
            } else if (tipo_sucural == 2) {
                return sucursales.size();
            } else if (tipo_sucural == 0) {
                return regiones.size();
            } else {
                return 1;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same level rules as getCount, for example "DISTRITO: " followed by
            // the district name for tipo_sucural 1.
            if (tipo_sucural == 1) {
                return "DISTRITO: " + distritos.get(position).getNombre();
            } else if (tipo_sucural == 2) {
                return "SUCURSAL: " + sucursales.get(position).getNombre();
            } else if (tipo_sucural == 0) {
                return "REGION: " + regiones.get(position).getNombre();
            } else {
                return "NOMBRE";
            }
        }
    }

    /**
     * Builds the bar-chart tab: it copies the extras, adds the question keys, narrows the scope to
     * the unit at position, and then picks a chart class by question type.
     */
    private Fragment getBarFragment(int position) {
        Fragment fragment = null;
        Bundle bundle = new Bundle();
        // mBundle is copied first, so the keys set below override any extras with the same names.
        bundle.putAll(mBundle);
        bundle.putString("preguntauid", pregunta.getFbid());
        bundle.putString("encuestauid", encuestauid);
        bundle.putString("preguntatipo", pregunta.getTipo());
        bundle.putString("preguntatexto", pregunta.getTexto());

        // For a district tab, the region stays as passed in and the district comes from the row at
        // position; the branch is set to the literal "uid", the same default used for unset
        // extras, and "tipo" is overwritten with the scope name.
        if (tipo_sucural == 1) {
            bundle.putString("regionuid", regionUid);
            bundle.putString("distritouid", distritos.get(position).getUid());
            bundle.putString("sucursaluid", "uid");
            bundle.putString("tipo", "distrito");
        } else if (tipo_sucural == 2) {
            bundle.putString("tipo", "sucursal");
            bundle.putString("regionuid", regionUid);
            bundle.putString("distritouid", sucursales.get(position).getDistrito());
            bundle.putString("sucursaluid", sucursales.get(position).getUid());
        } else if (tipo_sucural == 0) {
            bundle.putString("regionuid", regiones.get(position).getUid());
            bundle.putString("distritouid", "uid");
            bundle.putString("sucursaluid", "uid");
            bundle.putString("tipo", "region");
        }

        String tipoPregunta = pregunta.getTipo();
        // Single-choice and multiple-choice questions, with or without images, all use the same
        // bar chart.
        if (tipoPregunta.equals("unica") || tipoPregunta.equals("multiple")) {
            fragment = new BarChartFragment();
            fragment.setArguments(bundle);
        } else if (tipoPregunta.equals("unicaurl") || tipoPregunta.equals("multipleurl")) {
            fragment = new BarChartFragment();
            fragment.setArguments(bundle);
        } else if (tipoPregunta.equals("multiple_acuerdo")) {
            fragment = new BarChartAcuerdoFragment();
            fragment.setArguments(bundle);
        } else if (tipoPregunta.equals("escala")) {
            fragment = new BarChartEscalaFragment();
            fragment.setArguments(bundle);
        } else if (tipoPregunta.equals("nps")) {
            bundle.putBoolean("nps", true);
            fragment = new BarChartEscalaFragment();
            fragment.setArguments(bundle);
        } else if (tipoPregunta.equals("smile")) {
            fragment = new BarChartSmileFragment();
            fragment.setArguments(bundle);
        } else if (tipoPregunta.equals("smile_comentario")) {
            fragment = new BarChartSmileFragment();
            fragment.setArguments(bundle);
        } else if (tipoPregunta.equals("texto")) {
            fragment = new ResultadoTextoFragment();
            fragment.setArguments(bundle);
        }
        return fragment;

    }


    /**
     * Same argument building as getBarFragment, but with pie-chart classes.
     */
    private Fragment getPieFragment(int position) {
        Fragment fragment = null;
        Bundle bundle = new Bundle();
        bundle.putAll(mBundle);
        bundle.putString("preguntauid", pregunta.getFbid());
        bundle.putString("encuestauid", encuestauid);
        bundle.putString("preguntatipo", pregunta.getTipo());
        bundle.putString("preguntatexto", pregunta.getTexto());

        if (tipo_sucural == 1) {
            bundle.putString("regionuid", regionUid);
            bundle.putString("distritouid", distritos.get(position).getUid());
            bundle.putString("sucursaluid", "uid");
            bundle.putString("tipo", "distrito");
        } else if (tipo_sucural == 2) {
            bundle.putString("tipo", "sucursal");
            bundle.putString("regionuid", regionUid);
            bundle.putString("distritouid", sucursales.get(position).getDistrito());
            bundle.putString("sucursaluid", sucursales.get(position).getUid());
        } else if (tipo_sucural == 0) {
            bundle.putString("regionuid", regiones.get(position).getUid());
            bundle.putString("distritouid", "uid");
            bundle.putString("sucursaluid", "uid");
            bundle.putString("tipo", "region");
        }


        String tipoPregunta = pregunta.getTipo();
        if (tipoPregunta.equals("unica") || tipoPregunta.equals("multiple")) {
            fragment = new PieChartFragment();
            fragment.setArguments(bundle);
        } else if (tipoPregunta.equals("unicaurl") || tipoPregunta.equals("multipleurl")) {
            fragment = new PieChartFragment();
            fragment.setArguments(bundle);
        } else if (tipoPregunta.equals("multiple_acuerdo")) {
            fragment = new EmptyFragment();
            fragment.setArguments(bundle);
        } else if (tipoPregunta.equals("escala")) {
            fragment = new PieChartEscalaFragment();
            fragment.setArguments(bundle);
        } else if (tipoPregunta.equals("nps")) {
            bundle.putBoolean("nps", true);
            fragment = new PieChartEscalaFragment();
            fragment.setArguments(bundle);
        } else if (tipoPregunta.equals("smile")) {
            fragment = new PieChartSmileFragment();
            fragment.setArguments(bundle);
        } else if (tipoPregunta.equals("smile_comentario")) {
            fragment = new PieChartSmileFragment();
            fragment.setArguments(bundle);
        } else if (tipoPregunta.equals("texto")) {
            fragment = new ResultadoTextoFragment();
            fragment.setArguments(bundle);
        }


        return fragment;
    }

    /**
     * Same argument building as the other two builders, but with table views.
     */
    private Fragment getTableFragment(int position) {
        Fragment fragment = null;
        Bundle bundle = new Bundle();
        bundle.putAll(mBundle);
        bundle.putString("preguntauid", pregunta.getFbid());
        bundle.putString("encuestauid", encuestauid);
        bundle.putString("preguntatipo", pregunta.getTipo());
        bundle.putString("preguntatexto", pregunta.getTexto());
        if (tipo_sucural == 1) {
            bundle.putString("regionuid", regionUid);
            bundle.putString("distritouid", distritos.get(position).getUid());
            bundle.putString("sucursaluid", "uid");
            bundle.putString("tipo", "distrito");
        } else if (tipo_sucural == 2) {
            bundle.putString("tipo", "sucursal");
            bundle.putString("regionuid", regionUid);
            bundle.putString("distritouid", sucursales.get(position).getDistrito());
            bundle.putString("sucursaluid", sucursales.get(position).getUid());
        } else if (tipo_sucural == 0) {
            bundle.putString("regionuid", regiones.get(position).getUid());
            bundle.putString("distritouid", "uid");
            bundle.putString("sucursaluid", "uid");
            bundle.putString("tipo", "region");
        }

        String tipoPregunta = pregunta.getTipo();
        if (tipoPregunta.equals("unica") || tipoPregunta.equals("multiple")) {
            fragment = new TableResultadosFragment();
            fragment.setArguments(bundle);
        } else if (tipoPregunta.equals("unicaurl") || tipoPregunta.equals("multipleurl")) {
            fragment = new TableResultadosImagenFrament();
            fragment.setArguments(bundle);
        } else if (tipoPregunta.equals("multiple_acuerdo")) {
            fragment = new TableResultadosMultiAcuerdoFragment();
            fragment.setArguments(bundle);
        } else if (tipoPregunta.equals("escala")) {
            fragment = new ResultadosEscalaFragment();
            fragment.setArguments(bundle);
        } else if (tipoPregunta.equals("nps")) {
            bundle.putBoolean("nps", true);
            fragment = new ResultadosEscalaFragment();
            fragment.setArguments(bundle);
        } else if (tipoPregunta.equals("smile")) {
            fragment = new ResultadosSmileScaleFragment();
            fragment.setArguments(bundle);
        } else if (tipoPregunta.equals("smile_comentario")) {
            fragment = new ResultadosSmileScaleFragment();
            fragment.setArguments(bundle);
        } else if (tipoPregunta.equals("texto")) {
            fragment = new ResultadoTextoFragment();
            fragment.setArguments(bundle);
        }
        return fragment;
    }
}
