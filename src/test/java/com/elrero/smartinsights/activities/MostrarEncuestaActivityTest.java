/*
 * Robolectric tests of MostrarEncuestaActivity, the screen that runs a survey one question
 * fragment at a time in R.id.fragmentContainer. Surveys are put into the fake backend as JSON,
 * opened through AgenteEncuestasActivityTest.tomarEncuesta and answered with the helpers here
 * (tap, cara, escala, pasa). The checks read the result stored under resultados/<uid>, the user
 * node, the pending copies in Realm and Sugar ORM, and the events recorded in RestServer.eventos.
 * Several fragments move on only after a delayed post, so pasa must run after such an answer
 * before the next fragment is inspected.
 */
package com.elrero.smartinsights.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.elrero.smartinsights.R;
import com.elrero.smartinsights.Screens;
import com.elrero.smartinsights.fragments.MensajeFinalFragment;
import com.elrero.smartinsights.models.ComentarioRealmPendiente;
import com.elrero.smartinsights.models.Comentariopendiente;
import com.elrero.smartinsights.models.RespuestaRealmPendiente;
import com.elrero.smartinsights.models.Respuestapendiente;
import com.elrero.smartinsights.models.ResultadoRealmPendiente;
import com.elrero.smartinsights.models.Resultadopendiente;
import com.elrero.smartinsights.questionfragments.FeelingFragment;
import com.elrero.smartinsights.questionfragments.LlamadaAccionFragment;
import com.elrero.smartinsights.questionfragments.MultipleAcuerdoFragment;
import com.elrero.smartinsights.questionfragments.MultipleChoiceFragment;
import com.elrero.smartinsights.questionfragments.MultipleChoicePictureFragment;
import com.elrero.smartinsights.questionfragments.PortadaFragment;
import com.elrero.smartinsights.questionfragments.ScaleOneTenFragment;
import com.elrero.smartinsights.questionfragments.SingleChoiceFragment;
import com.elrero.smartinsights.questionfragments.SingleChoicePictureFragment;
import com.elrero.smartinsights.questionfragments.SmileScaleFragment;
import com.elrero.smartinsights.questionfragments.SmileScaleTextFragment;
import com.elrero.smartinsights.questionfragments.TextQuestionFragment;
import com.google.firebase.database.RestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import io.realm.Realm;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MostrarEncuestaActivityTest {

    @Before
    public void setUp() {
        Screens.resetServer();
        AgenteEncuestasActivityTest.agenteConectado();
    }

    /** The question fragment on screen. */
    static Fragment actual(MostrarEncuestaActivity encuesta) {
        // Null once the fragment has been removed, as the removal tests check.
        return encuesta.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /**
     * Asserts the fragment's class before returning its view, so a test that lands on the wrong
     * question fails there, not on a missing view id.
     */
    static View vista(MostrarEncuestaActivity encuesta, Class<? extends Fragment> esperado) {
        Fragment fragment = actual(encuesta);
        assertEquals(esperado, fragment.getClass());
        return fragment.getView();
    }

    /** Lets the fragments' delayed answers (0.5 to 0.9 s) run. */
    static void pasa() {
        // One second of simulated time covers the longest delay, 0.9 s; Screens.idle then runs
        // what those posts queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Screens.idle();
    }

    static void tap(View vista, int id) {
        // Clicks, then idles, so the next screen is in place when this returns.
        vista.findViewById(id).performClick();
        Screens.idle();
    }

    /** A face of a smile question: its page reports the tap through the console. */
    static void cara(View vista, int id, String cara) {
        WebView web = vista.findViewById(id);
        // The message text is the face name ("happy", "neutral" or "sad"); the source is empty and
        // the line number 0.
        shadowOf(web).getWebChromeClient().onConsoleMessage(new ConsoleMessage(cara, "", 0, ConsoleMessage.MessageLevel.LOG));
    }

    static void escala(View vista, int valor) {
        ((SeekBar) vista.findViewById(R.id.hueSeekBar)).setProgress(valor * 10);
        tap(vista, R.id.btnAdd);
    }

    /** The only result stored under /resultados/<encuesta>. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> resultado(String encuesta) {
        // Fails unless exactly one result is stored, so each survey used here must be answered
        // only once per test.
        Map<String, Object> resultados = (Map<String, Object>) Screens.value("resultados/" + encuesta);
        assertEquals(1, resultados.size());
        return (Map<String, Object>) resultados.values().iterator().next();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void runsASurveyWithEveryQuestionType() {
        Screens.put("encuestas/enc_todas", AgenteEncuestasActivityTest.encuestaTodas());
        MostrarEncuestaActivity encuesta = AgenteEncuestasActivityTest.tomarEncuesta("enc_todas");

        View v = vista(encuesta, PortadaFragment.class);
        assertTrue(Screens.texts(v).contains("Bienvenido"));
        // The cover moves on only through its button.
        tap(v, R.id.btnAdd);

        // The language picker: choosing English translates the next questions.
        v = vista(encuesta, SingleChoicePictureFragment.class);
        RecyclerView idiomas = v.findViewById(R.id.answerList);
        assertEquals(Arrays.asList(Arrays.asList("ESPAÑOL"), Arrays.asList("ENGLISH")), Screens.rows(idiomas));
        // Row 1 is ENGLISH; its answer is delayed, and after pasa the language code "en" is in
        // idioma_uid.
        Screens.clickRow(idiomas, 1, R.id.mainHolder);
        pasa();
        assertEquals("en", Screens.prefs().getString("idioma_uid", ""));

        // "Yes" jumps over the question at index 3.
        v = vista(encuesta, SingleChoiceFragment.class);
        assertTrue(Screens.texts(v).containsAll(Arrays.asList("Would you come back?", "Yes", "No")));
        ((RadioGroup) v.findViewById(R.id.answersRD)).getChildAt(0).performClick();
        pasa();

        v = vista(encuesta, MultipleChoiceFragment.class);
        ViewGroup casillas = v.findViewById(R.id.checkBoxGroupContainer);
        // The first two boxes, checked below as r_caja and r_web in any order.
        casillas.getChildAt(0).performClick();
        casillas.getChildAt(1).performClick();
        // Back asks before leaving; "No" stays on the question.
        encuesta.onBackPressed();
        Dialog salir = ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(salir.getWindow().getDecorView()).contains("¿Deseas salir de esta encuesta?"));
        ((AlertDialog) salir).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertFalse(encuesta.isFinishing());
        tap(v, R.id.btnAdd);

        v = vista(encuesta, MultipleChoicePictureFragment.class);
        // Row 1 is r_libros, the only picture chosen.
        Screens.clickRow(v.findViewById(R.id.answerList), 1, R.id.mainHolder);
        tap(v, R.id.btnAdd);

        v = vista(encuesta, MultipleAcuerdoFragment.class);
        RecyclerView filas = v.findViewById(R.id.preguntasRV);
        // Row 0 gets 4 and row 1 gets 5, stored as r_rapidez 4 and r_trato 5.
        Screens.clickRow(filas, 0, R.id.btnOp4);
        Screens.clickRow(filas, 1, R.id.btnOp5);
        tap(v, R.id.btnAdd);

        v = vista(encuesta, SmileScaleFragment.class);
        // The face answers by itself after a delay, without a button.
        cara(v, R.id.happyIV, "happy");
        pasa();

        v = vista(encuesta, SmileScaleTextFragment.class);
        cara(v, R.id.sadIV, "sad");
        ((EditText) v.findViewById(R.id.comentarioTV)).setText("Baños sucios");
        tap(v, R.id.btnAdd);

        // forzar: an empty answer is refused.
        v = vista(encuesta, TextQuestionFragment.class);
        // Pressing with the text empty must leave the same fragment on screen with an error on the
        // field.
        tap(v, R.id.btnAdd);
        assertEquals(TextQuestionFragment.class, actual(encuesta).getClass());
        assertNotNull(((EditText) v.findViewById(R.id.respuestaET)).getError());
        ((EditText) v.findViewById(R.id.respuestaET)).setText("Más cajas");
        tap(v, R.id.btnAdd);

        // The first scale stores 8; the next fragment is the same class, with an "nps" argument.
        escala(vista(encuesta, ScaleOneTenFragment.class), 8);
        v = vista(encuesta, ScaleOneTenFragment.class);
        assertTrue(actual(encuesta).getArguments().getBoolean("nps"));
        escala(v, 10);

        v = vista(encuesta, LlamadaAccionFragment.class);
        // The action button opens the offer link in a view intent and leaves the survey where it
        // is.
        tap(v, R.id.btnAccion);
        Intent oferta = Screens.nextStarted();
        assertEquals(Intent.ACTION_VIEW, oferta.getAction());
        assertEquals("http://127.0.0.1:8642/ofertas", oferta.getDataString());
        tap(v, R.id.btnAdd);

        v = vista(encuesta, FeelingFragment.class);
        // A tap on the happy image answers, stored as r_feliz.
        tap(v, R.id.happyIV);
        pasa();

        v = vista(encuesta, MensajeFinalFragment.class);
        assertTrue(Screens.texts(v).containsAll(Arrays.asList("¡Gracias por su opinión!", "FINALIZAR")));
        tap(v, R.id.btnAdd);

        // Keys are the question ids; p04_por_que is missing because "Yes" skipped it.
        Map<String, Object> r = resultado("enc_todas");
        assertEquals("en", r.get("p02_idioma"));
        assertEquals("r_si", r.get("p03_volveria"));
        assertFalse(r.containsKey("p04_por_que"));
        // Compared as sets, because the order of the checked boxes is not fixed.
        assertEquals(new HashSet<>(Arrays.asList("r_caja", "r_web")), new HashSet<>((List<Object>) r.get("p05_canales")));
        assertEquals(Arrays.asList("r_libros"), r.get("p06_productos"));
        Map<String, Object> acuerdo = new HashMap<>();
        // Numbers are compared as Long, the type the stored values come back as.
        acuerdo.put("r_rapidez", 4L);
        acuerdo.put("r_trato", 5L);
        assertEquals(acuerdo, r.get("p07_acuerdo"));
        assertEquals("satisfecho", r.get("p08_atencion"));
        assertEquals("insatisfecho", r.get("p09_limpieza"));
        assertEquals("Baños sucios", ((Map<String, Object>) r.get("comentarios")).get("p09_limpieza"));
        assertEquals("Más cajas", r.get("p10_sugerencia"));
        assertEquals(8L, r.get("p11_escala"));
        assertEquals(10L, r.get("p12_nps"));
        assertEquals("r_feliz", r.get("p14_animo"));

        // The survey starts again.
        Screens.idle();
        vista(encuesta, PortadaFragment.class);
    }

    /** A short survey; extra is added to its top level (e.g. limits). */
    public static String encuestaCorta(String extra) {
        // extra is placed just before "preguntas", so it must be empty or end with a comma, e.g.
        // "\"tiempo_min\":60,". The smile question has comentario true, which is why
        // responderCorta expects SmileScaleTextFragment; the empty siguiente values keep the
        // normal order.
        return "{\"empresa_uid\":\"emp1\",\"estado\":\"ACTIVO\",\"nombre\":\"Corta\",\"region\":\"1\",\"distrito\":\"1\",\"sucursal\":\"1\","
                + "\"mensaje_felicitaciones\":\"Gracias\"," + extra + "\"preguntas\":{"
                + "\"p1\":{\"tipo\":\"caratula\",\"orden\":0,\"texto\":\"Hola\",\"accion\":\"http://127.0.0.1:8642/img/p1.jpg\"},"
                + "\"p2\":{\"tipo\":\"unica\",\"orden\":1,\"texto\":\"¿Compró?\",\"respuestas\":{"
                + "\"r_si\":{\"texto\":\"Sí\",\"orden\":0,\"siguiente\":\"\"},\"r_no\":{\"texto\":\"No\",\"orden\":1,\"siguiente\":\"\"}}},"
                + "\"p3\":{\"tipo\":\"smile\",\"orden\":2,\"texto\":\"¿Limpieza?\",\"comentario\":true},"
                + "\"p4\":{\"tipo\":\"escala\",\"orden\":3,\"texto\":\"Califique\"}}}";
    }

    /** Answers the short survey: No, a neutral face with a comment, 7; leaves it on the final message. */
    static void responderCorta(MostrarEncuestaActivity encuesta) {
        tap(vista(encuesta, PortadaFragment.class), R.id.btnAdd);
        ((RadioGroup) vista(encuesta, SingleChoiceFragment.class).findViewById(R.id.answersRD)).getChildAt(1).performClick();
        pasa();
        View v = vista(encuesta, SmileScaleTextFragment.class);
        cara(v, R.id.neutralIV, "neutral");
        ((EditText) v.findViewById(R.id.comentarioTV)).setText("Bien");
        tap(v, R.id.btnAdd);
        escala(vista(encuesta, ScaleOneTenFragment.class), 7);
        vista(encuesta, MensajeFinalFragment.class);
    }

    /**
     * Synchronized on the list, because server threads add events while the test reads it; true
     * when any event matches both ruta and tipo.
     */
    static boolean evento(String ruta, String tipo) {
        synchronized (RestServer.eventos) {
            for (Map<String, String> evento : RestServer.eventos) {
                if (ruta.equals(evento.get("ruta")) && tipo.equals(evento.get("tipo"))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void savesTheResultEverywhereAndStartsAgain() {
        // Events left by earlier tests would otherwise satisfy the checks below.
        RestServer.eventos.clear();
        Screens.put("encuestas/enc_corta", encuestaCorta("\"terminar_automaticamente\":true,"));
        MostrarEncuestaActivity encuesta = AgenteEncuestasActivityTest.tomarEncuesta("enc_corta");
        responderCorta(encuesta);
        // terminar_automaticamente: the final message closes the survey by itself after 3 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Screens.idle();

        Map<String, Object> r = resultado("enc_corta");
        // fecha is also the suffix of every *_t field, e.g. fecha 5000 gives "emp1_5000".
        Long fecha = (Long) r.get("fecha");
        assertTrue(fecha > 0);
        assertEquals("r_no", r.get("p2"));
        assertEquals("neutro", r.get("p3"));
        assertEquals(7L, r.get("p4"));
        assertEquals("Bien", ((Map<String, Object>) r.get("comentarios")).get("p3"));
        assertEquals("emp1", r.get("empresa_uid"));
        // The survey JSON holds "1" for these levels, so reg1, dis1 and suc1 do not come from the
        // survey.
        assertEquals("reg1", r.get("region"));
        assertEquals("dis1", r.get("distrito"));
        assertEquals("suc1", r.get("sucursal"));
        assertEquals("usuario@demo.test", r.get("usuario"));
        assertEquals("emp1_" + fecha, r.get("empresa_uid_t"));
        assertEquals("reg1_" + fecha, r.get("region_t"));
        assertEquals("dis1_" + fecha, r.get("distrito_t"));
        assertEquals("suc1_" + fecha, r.get("sucursal_t"));
        assertEquals("usuario@demo.test_" + fecha, r.get("usuario_t"));
        assertTrue(r.get("tiempo") instanceof Number);
        assertFalse(r.containsKey("invalido"));

        Map<String, Object> usuario = (Map<String, Object>) Screens.value("usuarios/uid_usuario");
        assertTrue(usuario.get("ultima_conexion") instanceof Long);
        assertTrue(usuario.get("ultima_encuesta") instanceof Long);
        // Besides the two timestamps, the user node shows conectado false.
        assertEquals(false, usuario.get("conectado"));

        Realm realm = Realm.getDefaultInstance();
        // The Realm copy is keyed by the same push key as the stored result.
        ResultadoRealmPendiente copia = realm.where(ResultadoRealmPendiente.class).findAll().get(0);
        String llave = ((Map<String, Object>) Screens.value("resultados/enc_corta")).keySet().iterator().next();
        assertEquals(llave, copia.getUid());
        assertEquals("enc_corta", copia.getEncuesta());
        assertEquals("suc1", copia.getSucursal());
        assertFalse(copia.isInvalido());
        Map<String, String> respuestas = new HashMap<>();
        for (RespuestaRealmPendiente respuesta : realm.where(RespuestaRealmPendiente.class).equalTo("pendientekey", llave).findAll()) {
            // Each entry joins respuestakey, respuesta and respuestaNumero with "|": p4's "||7"
            // has only the number 7.
            respuestas.put(respuesta.getPreguntakey(), respuesta.getRespuestakey() + "|" + respuesta.getRespuesta() + "|" + respuesta.getRespuestaNumero());
        }
        assertEquals("r_no||2048", respuestas.get("p2"));
        assertEquals("|neutro|2048", respuestas.get("p3"));
        assertEquals("||7", respuestas.get("p4"));
        assertEquals(3, respuestas.size());
        ComentarioRealmPendiente comentario = realm.where(ComentarioRealmPendiente.class).findAll().get(0);
        assertEquals("p3", comentario.getPreguntakey());
        assertEquals("Bien", comentario.getRespuesta());
        // Online, no Sugar pending row is left.
        assertEquals(0, Resultadopendiente.listAll(Resultadopendiente.class).size());

        // Events reach the server asynchronously, so the test waits for them.
        Screens.waitFor(() -> evento("enc_corta", "resultado") && evento("enc_corta", "final_encuesta"));
        assertFalse(evento("enc_corta", "resultado_invalido"));

        // The survey starts again.
        vista(encuesta, PortadaFragment.class);
    }

    @Test
    public void resultIsInvalidWhenTooFastOrOutsideTheDaysHours() {
        RestServer.eventos.clear();
        // DAY_OF_WEEK becomes the horario_dia key, so only today's window applies.
        int hora = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        String hoy = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        // A window without the current hour, and one that is only the current hour.
        int desde = hora < 23 ? hora + 1 : 1;
        int hasta = hora < 23 ? 23 : 22;
        // The scripted answers take far less than the minimum, so enc_rapida counts as too fast.
        Screens.put("encuestas/enc_rapida", encuestaCorta("\"tiempo_min\":60,\"tiempo_max\":600,"));
        Screens.put("encuestas/enc_fuera", encuestaCorta("\"horario_dia\":{\"" + hoy + "\":{\"hora_in\":" + desde + ",\"hora_fin\":" + hasta + "}},"));
        Screens.put("encuestas/enc_dentro", encuestaCorta("\"horario_dia\":{\"" + hoy + "\":{\"hora_in\":" + hora + ",\"hora_fin\":" + hora + "}},"));

        for (String uid : Arrays.asList("enc_rapida", "enc_fuera", "enc_dentro")) {
            MostrarEncuestaActivity encuesta = AgenteEncuestasActivityTest.tomarEncuesta(uid);
            responderCorta(encuesta);
            // These surveys do not close themselves, so the final button is pressed.
            tap(vista(encuesta, MensajeFinalFragment.class), R.id.btnAdd);
        }

        assertEquals(true, resultado("enc_rapida").get("invalido"));
        assertEquals(true, resultado("enc_fuera").get("invalido"));
        assertFalse(resultado("enc_dentro").containsKey("invalido"));
        Screens.waitFor(() -> evento("enc_rapida", "resultado_invalido") && evento("enc_fuera", "resultado_invalido") && evento("enc_dentro", "resultado"));
        // The Realm copy carries the same invalido flag as the stored result.
        assertTrue(Realm.getDefaultInstance().where(ResultadoRealmPendiente.class).equalTo("encuesta", "enc_rapida").findAll().get(0).isInvalido());
    }

    static String textoPregunta(MostrarEncuestaActivity encuesta) {
        // The question text of the fragment on screen, used to see where a jump landed.
        return ((android.widget.TextView) actual(encuesta).getView().findViewById(R.id.preguntaTextoTV)).getText().toString();
    }

    @Test
    public void answersJumpForwardOnlyAndFGoesToTheEnd() {
        // A siguiente value is the orden of the question to jump to; "f" jumps to the end and an
        // empty value keeps the normal order.
        Screens.put("encuestas/enc_saltos", "{\"empresa_uid\":\"emp1\",\"estado\":\"ACTIVO\",\"nombre\":\"Saltos\",\"region\":\"1\",\"distrito\":\"1\",\"sucursal\":\"1\","
                + "\"mensaje_felicitaciones\":\"Fin\",\"preguntas\":{"
                + "\"p0\":{\"tipo\":\"caratula\",\"orden\":0,\"texto\":\"Hola\",\"accion\":\"http://127.0.0.1:8642/img/p0.jpg\"},"
                + "\"p1\":{\"tipo\":\"unica\",\"orden\":1,\"texto\":\"Uno\",\"respuestas\":{"
                + "\"r_salta\":{\"texto\":\"Salta\",\"orden\":0,\"siguiente\":\"4\"},\"r_atras\":{\"texto\":\"Atrás\",\"orden\":1,\"siguiente\":\"1\"}}},"
                + "\"p2\":{\"tipo\":\"smile\",\"orden\":2,\"texto\":\"Dos\",\"gran\":\"5\",\"mediana\":\"f\",\"ninguna\":\"\"},"
                + "\"p3\":{\"tipo\":\"texto\",\"orden\":3,\"texto\":\"Tres\"},"
                + "\"p4\":{\"tipo\":\"texto\",\"orden\":4,\"texto\":\"Cuatro\"},"
                + "\"p5\":{\"tipo\":\"texto\",\"orden\":5,\"texto\":\"Cinco\"}}}");
        MostrarEncuestaActivity encuesta = AgenteEncuestasActivityTest.tomarEncuesta("enc_saltos");

        // Per run: the answer of p1, the face of p2, the question shown next. "Atrás" (siguiente 1,
        // backwards) is ignored, so p2 follows; the faces jump to gran 5, mediana "f" (the end),
        // ninguna none. Each run ends on the final message, then the survey starts again.
        String[][] corridas = {{"0", null, "Cuatro"}, {"1", "happy", "Cinco"}, {"1", "neutral", "Fin"}, {"1", "sad", "Tres"}};
        // Maps each face name to the view the simulated console message is sent to.
        Map<String, Integer> caras = new HashMap<>();
        caras.put("happy", R.id.happyIV);
        caras.put("neutral", R.id.neutralIV);
        caras.put("sad", R.id.sadIV);
        for (String[] corrida : corridas) {
            tap(vista(encuesta, PortadaFragment.class), R.id.btnAdd);
            ((RadioGroup) vista(encuesta, SingleChoiceFragment.class).findViewById(R.id.answersRD)).getChildAt(Integer.parseInt(corrida[0])).performClick();
            pasa();
            if (corrida[1] != null) {
                cara(vista(encuesta, SmileScaleFragment.class), caras.get(corrida[1]), corrida[1]);
                pasa();
            }
            assertEquals(corrida[2], textoPregunta(encuesta));
            // These texto questions accept an empty answer, so pressing the button walks to the
            // final message.
            while (!(actual(encuesta) instanceof MensajeFinalFragment)) {
                tap(actual(encuesta).getView(), R.id.btnAdd);
            }
            // The last tap on the final message sends the survey back to its cover for the next
            // run.
            tap(actual(encuesta).getView(), R.id.btnAdd);
        }
        // One result per run, four in all.
        assertEquals(4, ((Map<?, ?>) Screens.value("resultados/enc_saltos")).size());
    }

    /**
     * A cover, a smile question without comment or jumps, then two text questions.
     */
    static final String ENCUESTA_CARA = "{\"empresa_uid\":\"emp1\",\"estado\":\"ACTIVO\",\"nombre\":\"Cara\",\"region\":\"1\",\"distrito\":\"1\",\"sucursal\":\"1\","
            + "\"mensaje_felicitaciones\":\"Fin\",\"preguntas\":{"
            + "\"p0\":{\"tipo\":\"caratula\",\"orden\":0,\"texto\":\"Hola\",\"accion\":\"http://127.0.0.1:8642/img/p0.jpg\"},"
            + "\"p1\":{\"tipo\":\"smile\",\"orden\":1,\"texto\":\"Uno\"},"
            + "\"p2\":{\"tipo\":\"texto\",\"orden\":2,\"texto\":\"Dos\"},"
            + "\"p3\":{\"tipo\":\"texto\",\"orden\":3,\"texto\":\"Tres\"}}}";

    @Test
    public void aSecondFaceTapAnswersOnlyOnce() {
        Screens.put("encuestas/enc_cara", ENCUESTA_CARA);
        MostrarEncuestaActivity encuesta = AgenteEncuestasActivityTest.tomarEncuesta("enc_cara");
        tap(vista(encuesta, PortadaFragment.class), R.id.btnAdd);
        View v = vista(encuesta, SmileScaleFragment.class);
        cara(v, R.id.happyIV, "happy");
        // A second face before the delay has passed: if both answers counted, the screen would be
        // past "Dos", on "Tres".
        cara(v, R.id.sadIV, "sad");
        pasa();
        assertEquals("Dos", textoPregunta(encuesta));
    }

    @Test
    public void leavingRightAfterAFaceTapDoesNotCrash() {
        Screens.put("encuestas/enc_cara", ENCUESTA_CARA);
        MostrarEncuestaActivity encuesta = AgenteEncuestasActivityTest.tomarEncuesta("enc_cara");
        tap(vista(encuesta, PortadaFragment.class), R.id.btnAdd);
        cara(vista(encuesta, SmileScaleFragment.class), R.id.happyIV, "happy");
        // The fragment is removed while its delayed answer is still pending; pasa then runs that
        // answer with the fragment detached.
        encuesta.getSupportFragmentManager().beginTransaction().remove(actual(encuesta)).commitNow();
        pasa();
        assertEquals(null, actual(encuesta));
    }

    @Test
    public void leavingBeforeTheTranslationsArriveDoesNotCrash() {
        Screens.put("encuestas/enc_unica", encuestaCorta(""));
        // The same short survey, with its single-choice question turned into a multiple-choice
        // one.
        Screens.put("encuestas/enc_multiple", encuestaCorta("").replace("\"unica\"", "\"multiple\""));
        for (String uid : Arrays.asList("enc_unica", "enc_multiple")) {
            MostrarEncuestaActivity encuesta = AgenteEncuestasActivityTest.tomarEncuesta(uid);
            // The language was chosen: the question's texts are read again online.
            Screens.prefs().edit().putBoolean("isIdioma", true).commit();
            vista(encuesta, PortadaFragment.class).findViewById(R.id.btnAdd).performClick();
            // Runs the pending transaction now, so the question fragment is attached and can be
            // removed before its texts arrive.
            encuesta.getSupportFragmentManager().executePendingTransactions();
            encuesta.getSupportFragmentManager().beginTransaction().remove(actual(encuesta)).commitNow();
            Screens.idle();
            assertEquals(null, actual(encuesta));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void offlineTheResultIsAlsoKeptAsPendingRows() {
        RestServer.eventos.clear();
        Screens.put("encuestas/enc_corta", encuestaCorta(""));
        AgenteEncuestasActivity inicio = AgenteEncuestasActivityTest.abrirInicio(new Intent(RuntimeEnvironment.getApplication(), AgenteEncuestasActivity.class));
        // The network goes away after the surveys were downloaded.
        ConnectivityManager red = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device offline for the rest of the test.
        shadowOf(red).setActiveNetworkInfo(null);
        Screens.clickRow(inicio.findViewById(R.id.listadoEncuestas), 0, R.id.mainHolder);
        MostrarEncuestaActivity encuesta = (MostrarEncuestaActivity) Screens.follow(Screens.nextStarted());
        responderCorta(encuesta);
        tap(vista(encuesta, MensajeFinalFragment.class), R.id.btnAdd);

        String llave = ((Map<String, Object>) Screens.value("resultados/enc_corta")).keySet().iterator().next();
        Resultadopendiente pendiente = Resultadopendiente.listAll(Resultadopendiente.class).get(0);
        assertEquals(llave, pendiente.getUid());
        assertEquals("suc1", pendiente.getSucursal());
        assertEquals(3, Respuestapendiente.find(Respuestapendiente.class, "pendientekey = ?", llave).size());
        List<Comentariopendiente> comentarios = Comentariopendiente.listAll(Comentariopendiente.class);
        assertEquals(1, comentarios.size());
        assertEquals("Bien", comentarios.get(0).getRespuesta());
        // The Realm copy is kept offline too, next to the Sugar rows.
        assertEquals(1, Realm.getDefaultInstance().where(ResultadoRealmPendiente.class).findAll().size());
        Screens.idle();
        // Offline, neither event reaches the server.
        assertFalse(evento("enc_corta", "resultado"));
        assertFalse(evento("enc_corta", "final_encuesta"));
    }

    @Test
    public void turningTheScreenWhileTheSettingsLoadStartsAtTheCover() {
        Screens.put("encuestas/enc_corta", encuestaCorta(""));
        AgenteEncuestasActivity inicio = AgenteEncuestasActivityTest.abrirInicio(new Intent(RuntimeEnvironment.getApplication(), AgenteEncuestasActivity.class));
        Screens.clickRow(inicio.findViewById(R.id.listadoEncuestas), 0, R.id.mainHolder);
        // The screen turns before the survey's settings have been read.
        ActivityController<MostrarEncuestaActivity> pantalla = Robolectric.buildActivity(MostrarEncuestaActivity.class, Screens.nextStarted())
                .create().start().postCreate(null).resume();
        pantalla.recreate();
        Screens.idle();

        tap(vista(pantalla.get(), PortadaFragment.class), R.id.btnAdd);
        // After the recreate the survey starts at the cover and runs in its normal order.
        vista(pantalla.get(), SingleChoiceFragment.class);
    }
}
