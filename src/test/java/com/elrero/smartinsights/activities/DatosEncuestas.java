package com.elrero.smartinsights.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Spinner;

import com.elrero.smartinsights.R;
import com.elrero.smartinsights.Screens;
import com.elrero.smartinsights.models.Distrito;
import com.elrero.smartinsights.models.Region;
import com.elrero.smartinsights.models.Sucursal;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.PieDataSet;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.orm.SugarRecord;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Test data of the results screens (surveys, tallies, comments, levels), put in through the app's calls. */
public final class DatosEncuestas {

    /** 2024-03-01 and 2024-04-01, 12:00 UTC: the dates of the two tally records. */
    static final long MARZO = 1709294400000L, ABRIL = 1711972800000L;

    /** enc1 (whole company) has a question of every result type; enc2 is for region reg1, enc3 for branch suc3, enc4 another company's. */
    static final String ENCUESTAS = """
            {"enc1": {"empresa_uid": "emp1", "nombre": "General", "region": "1", "distrito": "1", "sucursal": "1", "preguntas": {
               "p_portada": {"tipo": "caratula", "orden": 0, "texto": "Bienvenido"},
               "p_unica": {"tipo": "unica", "orden": 1, "texto": "¿Volvería?", "respuestas": {
                  "r_si": {"texto": "Sí", "orden": 0}, "r_no": {"texto": "No", "orden": 1}}},
               "p_multiple": {"tipo": "multiple", "orden": 2, "texto": "¿Qué canales usó?", "respuestas": {
                  "r_a": {"texto": "Caja", "orden": 0}, "r_b": {"texto": "Web", "orden": 1}, "r_c": {"texto": "App", "orden": 2}}},
               "p_foto": {"tipo": "unica", "orden": 3, "texto": "¿Dónde compró?", "respuestas": {
                  "r_f1": {"texto": "Tienda", "orden": 0, "url": "http://127.0.0.1:8642/f1.jpg"},
                  "r_f2": {"texto": "En línea", "orden": 1, "url": "http://127.0.0.1:8642/f2.jpg"}}},
               "p_acuerdo": {"tipo": "multiple_acuerdo", "orden": 4, "texto": "¿Qué tan de acuerdo está?",
                  "opcion_1": "Mucho", "opcion_2": "Algo", "opcion_3": "Nada", "respuestas": {
                  "r_x": {"texto": "Rápido", "orden": 0}, "r_y": {"texto": "Amable", "orden": 1}}},
               "p_escala": {"tipo": "escala", "orden": 5, "texto": "Del 1 al 10"},
               "p_nps": {"tipo": "nps", "orden": 6, "texto": "¿Nos recomendaría?"},
               "p_smile": {"tipo": "smile", "orden": 7, "texto": "¿Cómo le atendimos?", "comentario": false},
               "p_smilec": {"tipo": "smile", "orden": 8, "texto": "¿Y la limpieza?", "comentario": true},
               "p_texto": {"tipo": "texto", "orden": 9, "texto": "¿Algo más?", "maxima": "200"}}},
             "enc2": {"empresa_uid": "emp1", "nombre": "Norte", "region": "reg1", "distrito": "1", "sucursal": "1"},
             "enc3": {"empresa_uid": "emp1", "nombre": "Puerto", "region": "reg2", "distrito": "dis2", "sucursal": "suc3"},
             "enc4": {"empresa_uid": "emp2", "nombre": "Ajena", "region": "1", "distrito": "1", "sucursal": "1"}}
            """;

    /** Counts of one level of one record (A); B has other proportions, so charts tell them apart. */
    static final String A = """
            {"p_unica": {"r_si": 2, "r_no": 1},
             "p_multiple": {"r_a": 3, "r_b": 1, "r_c": 2},
             "p_foto": {"r_f1": 1, "r_f2": 3},
             "p_acuerdo": {"r_x": {"o1": 1, "o2": 2, "o3": 1}, "r_y": {"o2": 1, "o3": 3}},
             "p_escala": {"p3": 1, "p8": 1, "p10": 2},
             "p_nps": {"p2": 1, "p7": 1, "p9": 1, "p10": 2},
             "p_smile": {"satisfecho": 3, "neutro": 1, "insatisfecho": 2},
             "p_smilec": {"satisfecho": 1, "neutro": 2, "insatisfecho": 1}}
            """;
    static final String B = """
            {"p_unica": {"r_si": 1, "r_no": 3},
             "p_multiple": {"r_a": 1, "r_b": 1, "r_c": 2},
             "p_foto": {"r_f1": 1, "r_f2": 1},
             "p_acuerdo": {"r_x": {"o1": 2}},
             "p_escala": {"p1": 1, "p5": 1, "p10": 2},
             "p_nps": {"p1": 2, "p9": 1, "p10": 1},
             "p_smile": {"satisfecho": 1, "neutro": 1, "insatisfecho": 2},
             "p_smilec": {"satisfecho": 2, "neutro": 1, "insatisfecho": 1}}
            """;

    static final String COMENTARIOS = """
            {"c03": {"fecha": 1709294400000,
                "general": {"h1": {"p_texto": {"c1": "Muy bien", "c2": "Lento"}, "p_smilec": {"c3": "Limpio"}}},
                "region": {"reg1": {"p_texto": {"c1": "Muy bien"}, "p_smilec": {"c3": "Limpio"}}}},
             "c04": {"fecha": 1711972800000,
                "general": {"h1": {"p_texto": {"c4": "Caro"}, "p_smilec": {"c5": "Sucio"}}},
                "region": {"reg1": {"p_texto": {"c4": "Caro"}}}}}
            """;

    /**
     * What each question of enc1 shows at the general level over all dates (three times A), in
     * list order: table rows, bar values, pie slices, NPS line or comments.
     */
    public static final String[][] GENERAL = {
            {"Sí 6 66.67%; No 3 33.33%; TOTAL 9 100.00%", "66.67 33.33", "Sí=66.67 No=33.33", null},
            {"Caja 9 50.00%; Web 3 16.67%; App 6 33.33%; TOTAL 18 100.00%", "50.00 16.67 33.33", "Caja=50.00 Web=16.67 App=33.33", null},
            {"Tienda 3 25.00%; En línea 9 75.00%", "25.00 75.00", "Tienda=25.00 En línea=75.00", null},
            {"Rápido 3 6 3 50; Amable 0 3 9 12", "50.00 12.00", null, null},
            {"1 0 0.00%; 2 0 0.00%; 3 3 25.00%; 4 0 0.00%; 5 0 0.00%; 6 0 0.00%; 7 0 0.00%; 8 3 25.00%; 9 0 0.00%; 10 6 50.00%; TOTAL 12 100.00%",
                    "0.00 0.00 25.00 0.00 0.00 0.00 0.00 25.00 0.00 50.00", "3=25.00 8=25.00 10=50.00", null},
            {"1 0 0.00%; 2 3 20.00%; 3 0 0.00%; 4 0 0.00%; 5 0 0.00%; 6 0 0.00%; 7 3 20.00%; 8 0 0.00%; 9 3 20.00%; 10 6 40.00%; TOTAL 15 100.00%",
                    "0.00 20.00 0.00 0.00 0.00 0.00 20.00 0.00 20.00 40.00", "2=20.00 7=20.00 9=20.00 10=40.00", "NPS = 60.00% - 20.00% = 40.00%"},
            {"Satisfecho 9 50.00%; Neutro 3 16.67%; Insatisfecho 6 33.33%; TOTAL 18 100.00%", "50.00 16.67 33.33", "Satisfecho=50.00 Neutro=16.67 Insatisfecho=33.33", null},
            {"Satisfecho 3 25.00%; Neutro 6 50.00%; Insatisfecho 3 25.00%; TOTAL 12 100.00%", "25.00 50.00 25.00", "Satisfecho=25.00 Neutro=50.00 Insatisfecho=25.00", "Limpio; Sucio"},
            {"Caro; Lento; Muy bien", null, null, null}};

    private DatosEncuestas() {
    }

    /** The surveys of /encuestas. */
    public static void encuestas() {
        Screens.put("encuestas", ENCUESTAS);
    }

    /**
     * Tallies of enc1. MARZO: general A, region reg1, distrito dis1 and sucursal suc1 B, sucursal
     * suc3 A. ABRIL: general twice A, reg1, dis1 and suc1 A. So general is 3A; a level is B in
     * March, A in April.
     */
    @SuppressWarnings("unchecked")
    public static void resumen() {
        HashMap<String, Object> marzo = registro(MARZO, nivel("h1", A, 1), B);
        ((HashMap<String, Object>) marzo.get("sucursal")).putAll(nivel("suc3", A, 1));
        HashMap<String, Object> abril = registro(ABRIL, nivel("h1", A, 2), A);
        HashMap<String, Object> resumen = new HashMap<>();
        resumen.put("r03", marzo);
        resumen.put("r04", abril);
        FirebaseDatabase.getInstance().getReference("resumen_resultados/emp1/enc1").setValue(resumen);
        Screens.idle();
    }

    /** The comments of enc1: general has c1..c5 (c1-c3 on MARZO), region reg1 c1, c3 (MARZO) and c4 (ABRIL). */
    public static void comentarios() {
        Screens.put("resumen_comentarios/emp1/enc1", COMENTARIOS);
    }

    /** Sugar rows as the login or AdminActivity saves them: regions reg1, reg2, districts dis1, dis2, branches suc1, suc2 (dis1), suc3 (dis2). */
    public static void niveles() {
        SugarRecord.save(new Region("reg1", "Norte", "emp1"));
        SugarRecord.save(new Region("reg2", "Sur", "emp1"));
        SugarRecord.save(new Distrito("dis1", "Norte Centro", "reg1", "emp1"));
        SugarRecord.save(new Distrito("dis2", "Sur Costa", "reg2", "emp1"));
        SugarRecord.save(new Sucursal(sucursal("Centro", "reg1", "dis1"), "suc1", "emp1"));
        SugarRecord.save(new Sucursal(sucursal("Parque", "reg1", "dis1"), "suc2", "emp1"));
        SugarRecord.save(new Sucursal(sucursal("Puerto", "reg2", "dis2"), "suc3", "emp1"));
    }

    /**
     * A manager's way in, as the login leaves it: prefs, then EncuestasActivity at the general
     * level downloads the surveys; the tap on enc1 opens ListadoPreguntasActivity.
     */
    public static ListadoPreguntasActivity abrirPreguntas() {
        Screens.prefs().edit().putString("empresa_uid", "emp1").putString("tipo", "manager").putString("tipo_usuario", "manager").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EncuestasActivity.class);
        intent.putExtra("empresauid", "emp1");
        intent.putExtra("regionuid", "uid");
        intent.putExtra("distritouid", "uid");
        intent.putExtra("sucursaluid", "uid");
        intent.putExtra("tipo", "general");
        RecyclerView encuestas = listaDe(Screens.start(EncuestasActivity.class, intent));
        Screens.waitFor(() -> encuestas.getAdapter() != null);
        Screens.clickRow(encuestas, 0, R.id.mainHolder);
        return (ListadoPreguntasActivity) Screens.follow(Screens.nextStarted());
    }

    /** The fragment's survey list of a host whose layout has a list of that id too. */
    public static RecyclerView listaDe(AppCompatActivity host) {
        return host.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getView().findViewById(R.id.listadoEncuestas);
    }

    /**
     * Narrows the question list with its filter dialog: spinner positions (0 = none chosen) and,
     * unless desde is null, the days {year, month from 0, day} picked for both ends of the range.
     */
    public static void filtrar(ListadoPreguntasActivity preguntas, int region, int distrito, int sucursal, int[] desde, int[] hasta) {
        preguntas.getSupportActionBar().getCustomView().findViewById(R.id.filtrarBTN).performClick();
        Screens.idle();
        Dialog filtro = ShadowDialog.getLatestDialog();
        int[] posiciones = {region, distrito, sucursal};
        int[] spinners = {R.id.regionSPN, R.id.distritoSPN, R.id.sucursalSPN};
        for (int i = 0; i < 3 && posiciones[i] > 0; i++) {
            ((Spinner) filtro.findViewById(spinners[i])).setSelection(posiciones[i]);
            Screens.idle();
        }
        if (desde != null) {
            fecha(filtro, R.id.initialDateBTN, desde);
            fecha(filtro, R.id.finalDateBTN, hasta);
        }
        filtro.findViewById(R.id.btnAdd).performClick();
        Screens.idle();
    }

    /** Taps the question at position and opens the screen the app asks for. */
    public static Activity abrirPregunta(ListadoPreguntasActivity preguntas, int position) {
        Screens.clickRow(preguntas.findViewById(R.id.listadoPreguntas), position, R.id.mainHolder);
        return Screens.follow(Screens.nextStarted());
    }

    public static void pulsar(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Screens.idle();
    }

    /** The rows of a table or list once it has its adapter, a header row left out; sorted for comments. */
    public static String filas(RecyclerView lista, boolean ordenar) {
        Screens.waitFor(() -> lista.getAdapter() != null);
        List<String> filas = new ArrayList<>();
        for (List<String> fila : Screens.rows(lista)) {
            if (!fila.get(0).equals("Respuesta")) {
                filas.add(String.join(" ", fila));
            }
        }
        if (ordenar) {
            Collections.sort(filas);
        }
        return String.join("; ", filas);
    }

    /** The value of each bar once the chart has data; a stacked bar gives its segments in brackets. */
    public static String barras(View chart) {
        Screens.waitFor(() -> ((BarChart) chart).getData() != null);
        List<String> valores = new ArrayList<>();
        for (BarDataSet set : ((BarChart) chart).getData().getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                float[] pila = set.getEntryForIndex(i).getYVals();
                if (pila == null) {
                    valores.add(numero(set.getEntryForIndex(i).getY()));
                } else {
                    List<String> segmentos = new ArrayList<>();
                    for (float segmento : pila) {
                        segmentos.add(numero(segmento));
                    }
                    valores.add("[" + String.join(" ", segmentos) + "]");
                }
            }
        }
        return String.join(" ", valores);
    }

    /** Each slice as label=percent, once the chart has data. */
    public static String pastel(View chart) {
        Screens.waitFor(() -> ((PieChart) chart).getData() != null);
        PieDataSet set = ((PieChart) chart).getData().getDataSet();
        List<String> slices = new ArrayList<>();
        for (int i = 0; i < set.getEntryCount(); i++) {
            slices.add(set.getEntryForIndex(i).getLabel() + "=" + numero(set.getEntryForIndex(i).getY()));
        }
        return String.join(" ", slices);
    }

    private static String numero(float valor) {
        return String.format(Locale.US, "%.2f", valor);
    }

    private static void fecha(Dialog filtro, int boton, int[] dia) {
        filtro.findViewById(boton).performClick();
        Screens.idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.datePick)).updateDate(dia[0], dia[1], dia[2]);
        picker.findViewById(R.id.btnAdd).performClick();
        Screens.idle();
    }

    private static HashMap<String, Object> registro(long fecha, HashMap<String, Object> general, String niveles) {
        HashMap<String, Object> registro = new HashMap<>();
        registro.put("fecha", fecha);
        registro.put("general", general);
        registro.put("region", nivel("reg1", niveles, 1));
        registro.put("distrito", nivel("dis1", niveles, 1));
        registro.put("sucursal", nivel("suc1", niveles, 1));
        return registro;
    }

    private static HashMap<String, Object> nivel(String uid, String tally, int factor) {
        HashMap<String, Object> nivel = new HashMap<>();
        nivel.put(uid, veces(new Gson().fromJson(tally, Map.class), factor));
        return nivel;
    }

    /** A copy of the tally with every count multiplied by factor. */
    private static Object veces(Object node, int factor) {
        if (node instanceof Map) {
            HashMap<String, Object> copia = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                copia.put((String) entry.getKey(), veces(entry.getValue(), factor));
            }
            return copia;
        }
        return ((Number) node).longValue() * factor;
    }

    private static HashMap<String, Object> sucursal(String nombre, String region, String distrito) {
        HashMap<String, Object> info = new HashMap<>();
        info.put("nombre", nombre);
        info.put("region", region);
        info.put("distrito", distrito);
        return info;
    }
}
