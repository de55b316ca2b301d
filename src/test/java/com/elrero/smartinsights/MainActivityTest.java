package com.elrero.smartinsights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SeekBar;

import com.elrero.smartinsights.activities.AgenteEncuestasActivity;
import com.elrero.smartinsights.activities.AgenteEncuestasActivityTest;
import com.elrero.smartinsights.activities.MostrarEncuestaActivityTest;
import com.elrero.smartinsights.questionfragments.LlamadaAccionFragment;
import com.elrero.smartinsights.questionfragments.PortadaFragment;
import com.elrero.smartinsights.questionfragments.ScaleOneTenFragment;
import com.elrero.smartinsights.questionfragments.SingleChoicePictureFragment;
import com.elrero.smartinsights.questionfragments.SmileScaleTextFragment;
import com.elrero.smartinsights.questionfragments.TextQuestionFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Before
    public void setUp() {
        Screens.resetServer();
        AgenteEncuestasActivityTest.agenteConectado();
    }

    /** Lets the delayed fragment changes (0.5 s) and answers run; returns the question's view. */
    static View pregunta(MainActivity kiosco, Class<? extends Fragment> esperado) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Screens.idle();
        Fragment fragment = kiosco.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        assertEquals(esperado, fragment.getClass());
        return fragment.getView();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void kioskDownloadsRunsASurveyAndSavesItsResult() throws Exception {
        // p2's answers have pictures: a picture single choice, which reads its question online.
        Screens.put("encuestas/enc_corta", MostrarEncuestaActivityTest.encuestaCorta("")
                .replace("\"siguiente\":\"\"}", "\"siguiente\":\"\",\"url\":\"http://127.0.0.1:8642/img/r.jpg\"}"));
        Screens.put("encuestas/enc_inactiva", "{\"empresa_uid\":\"emp1\",\"estado\":\"INACTIVO\",\"nombre\":\"Inactiva\",\"region\":\"1\",\"distrito\":\"1\",\"sucursal\":\"1\"}");
        // The cover picture an earlier run cached.
        Screens.picture(new File(Environment.getExternalStorageDirectory(), "SmartInsights/assets/encuesta_enc_corta.jpg"));
        MainActivity kiosco = Screens.start(MainActivity.class);
        assertTrue(Screens.prefs().getBoolean("encuestas", false));

        View v = pregunta(kiosco, PortadaFragment.class);
        assertEquals(3, ((BitmapDrawable) ((ImageView) v.findViewById(R.id.encuestaLogoIV)).getDrawable()).getBitmap().getWidth());
        v.findViewById(R.id.btnAdd).performClick();
        Screens.clickRow(pregunta(kiosco, SingleChoicePictureFragment.class).findViewById(R.id.answerList), 0, R.id.mainHolder);
        v = pregunta(kiosco, SmileScaleTextFragment.class);
        WebView feliz = v.findViewById(R.id.happyIV);
        shadowOf(feliz).getWebChromeClient().onConsoleMessage(new ConsoleMessage("happy", "", 0, ConsoleMessage.MessageLevel.LOG));
        ((EditText) v.findViewById(R.id.comentarioTV)).setText("Todo limpio");
        v.findViewById(R.id.btnAdd).performClick();
        v = pregunta(kiosco, ScaleOneTenFragment.class);
        ((SeekBar) v.findViewById(R.id.hueSeekBar)).setProgress(90);
        v.findViewById(R.id.btnAdd).performClick();
        v = pregunta(kiosco, LlamadaAccionFragment.class);
        assertTrue(Screens.texts(v).containsAll(java.util.Arrays.asList("Gracias", "FINALIZAR")));
        v.findViewById(R.id.btnAdd).performClick();
        Screens.idle();

        Map<String, Object> resultados = (Map<String, Object>) Screens.value("resultados/enc_corta");
        assertEquals(1, resultados.size());
        Map<String, Object> r = (Map<String, Object>) resultados.values().iterator().next();
        assertEquals("r_si", r.get("p2"));
        assertEquals("satisfecho", r.get("p3"));
        assertEquals(9L, r.get("p4"));
        assertEquals("Todo limpio", ((Map<String, Object>) r.get("comentarios")).get("p3"));
        assertEquals("suc1", r.get("sucursal"));
        assertEquals("usuario@demo.test", r.get("usuario"));
        // The next respondent starts on the cover again.
        pregunta(kiosco, PortadaFragment.class);

        Menu menu = new PopupMenu(kiosco, kiosco.getWindow().getDecorView()).getMenu();
        kiosco.onCreateOptionsMenu(menu);
        assertEquals(2, menu.size());
        shadowOf(kiosco).clickMenuItem(R.id.verencuestas);
        Intent next = Screens.nextStarted();
        assertEquals(AgenteEncuestasActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void surveyWithoutFinalMessageEndsOnAnEmptyMessageAndSavesItsResult() {
        Screens.put("encuestas/enc_sin_mensaje", "{\"empresa_uid\":\"emp1\",\"estado\":\"ACTIVO\",\"nombre\":\"Sin mensaje\","
                + "\"region\":\"1\",\"distrito\":\"1\",\"sucursal\":\"1\",\"preguntas\":{"
                + "\"p1\":{\"tipo\":\"texto\",\"orden\":0,\"texto\":\"¿Qué mejoraría?\"}}}");
        MainActivity kiosco = Screens.start(MainActivity.class);

        View v = pregunta(kiosco, TextQuestionFragment.class);
        ((EditText) v.findViewById(R.id.respuestaET)).setText("Nada");
        v.findViewById(R.id.btnAdd).performClick();
        v = pregunta(kiosco, LlamadaAccionFragment.class);
        assertTrue(Screens.texts(v).contains("FINALIZAR"));
        v.findViewById(R.id.btnAdd).performClick();
        Screens.idle();

        Map<String, Object> resultados = (Map<String, Object>) Screens.value("resultados/enc_sin_mensaje");
        assertEquals(1, resultados.size());
        assertEquals("Nada", ((Map<String, Object>) resultados.values().iterator().next()).get("p1"));
    }
}
