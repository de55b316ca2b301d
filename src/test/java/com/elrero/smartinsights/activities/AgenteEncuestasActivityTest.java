/*
 * Tests the survey agent's home screen and the way a manager reaches it. The first test signs an
 * agent in and seeds five surveys under /encuestas. It expects only enc_todas and enc_norte to be
 * stored in Realm and listed, with their questions and answers saved as Sugar rows, and expects a
 * tap on one to open MostrarEncuestaActivity. The second test has a manager pick a branch in the
 * take-survey dialog of EncuestasActivity and expects the home it opens to show only that branch's
 * survey. The static helpers run in order: agenteConectado, then the server data, then abrirInicio
 * or tomarEncuesta.
 */
package com.elrero.smartinsights.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;

import com.elrero.smartinsights.R;
import com.elrero.smartinsights.Screens;
import com.elrero.smartinsights.models.Distrito;
import com.elrero.smartinsights.models.Encuesta;
import com.elrero.smartinsights.models.Question;
import com.elrero.smartinsights.models.Region;
import com.elrero.smartinsights.models.Respuesta;
import com.elrero.smartinsights.models.Sucursal;
import com.google.firebase.auth.FirebaseAuth;
import com.orm.SugarRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import io.realm.Realm;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AgenteEncuestasActivityTest {

    @Before
    public void setUp() {
        Screens.resetServer();
    }

    /** The survey with one question of every type (test resource), as JSON text. */
    static String encuestaTodas() {
        // The resource is read from the test classpath as UTF-8; an IOException becomes an
        // AssertionError so the calling test fails with the cause and needs no throws clause.
        try (InputStream in = AgenteEncuestasActivityTest.class.getResourceAsStream("/com/elrero/smartinsights/encuesta_todas.json")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** An agent of emp1 at branch suc1 (district dis1, region reg1) signed in, with the prefs its login writes. */
    public static void agenteConectado() {
        FirebaseAuth.getInstance().signInWithEmailAndPassword("usuario@demo.test", "usuario123");
        // Lets the sign-in's pending work run before the prefs are written.
        Screens.idle();
        // region, distrito and sucursal name the agent's branch, the same uids the matching survey
        // in the first test carries.
        Screens.prefs().edit().putString("tipo", "usuario").putString("tipo_usuario", "usuario")
                .putString("empresa_uid", "emp1").putString("region", "reg1").putString("distrito", "dis1")
                .putString("sucursal", "suc1").putBoolean("loged", true).apply();
    }

    /** Opens the agent's home and waits until its download has been stored. */
    public static AgenteEncuestasActivity abrirInicio(Intent intent) {
        // As SplashActivity does before opening it.
        Screens.prefs().edit().putBoolean("encuestas", false).apply();
        AgenteEncuestasActivity inicio = Screens.start(AgenteEncuestasActivity.class, intent);
        // The flag was set to false just above, so this wait ends only once this opening has
        // stored its download; a true left by an earlier opening would otherwise end it at once.
        Screens.waitFor(() -> Screens.prefs().getBoolean("encuestas", false));
        return inicio;
    }

    /** From the agent's home, taps the survey and opens the screen the app asks for. */
    public static MostrarEncuestaActivity tomarEncuesta(String uid) {
        AgenteEncuestasActivity inicio = abrirInicio(new Intent(RuntimeEnvironment.getApplication(), AgenteEncuestasActivity.class));
        // Takes a survey's index in mEncuestas as its row position in the list; a uid found in no
        // survey leads to no click.
        for (int i = 0; i < inicio.mEncuestas.size(); i++) {
            if (inicio.mEncuestas.get(i).getUid().equals(uid)) {
                Screens.clickRow(inicio.findViewById(R.id.listadoEncuestas), i, R.id.mainHolder);
            }
        }
        // The click only asks for the next screen; following the intent is what creates
        // MostrarEncuestaActivity.
        Intent next = Screens.nextStarted();
        assertEquals(MostrarEncuestaActivity.class.getName(), next.getComponent().getClassName());
        return (MostrarEncuestaActivity) Screens.follow(next);
    }

    @Test
    public void agentHomeDownloadsItsSurveysAndOpensTheChosenOne() {
        agenteConectado();
        Screens.put("encuestas/enc_todas", encuestaTodas());
        // enc_norte matches the agent's company, region, district and branch, is ACTIVO and has a
        // single cover question.
        Screens.put("encuestas/enc_norte", "{\"empresa_uid\":\"emp1\",\"estado\":\"ACTIVO\",\"nombre\":\"Norte\",\"region\":\"reg1\",\"distrito\":\"dis1\",\"sucursal\":\"suc1\","
                + "\"preguntas\":{\"p1\":{\"tipo\":\"caratula\",\"orden\":0,\"texto\":\"Hola\"}}}");
        // The next three each fail one match: this one is INACTIVO, enc_suc2 belongs to branch
        // suc2 and enc_emp2 to company emp2.
        Screens.put("encuestas/enc_inactiva", "{\"empresa_uid\":\"emp1\",\"estado\":\"INACTIVO\",\"nombre\":\"Inactiva\",\"region\":\"1\",\"distrito\":\"1\",\"sucursal\":\"1\"}");
        Screens.put("encuestas/enc_suc2", "{\"empresa_uid\":\"emp1\",\"estado\":\"ACTIVO\",\"nombre\":\"Otra sucursal\",\"region\":\"reg1\",\"distrito\":\"dis1\",\"sucursal\":\"suc2\"}");
        Screens.put("encuestas/enc_emp2", "{\"empresa_uid\":\"emp2\",\"estado\":\"ACTIVO\",\"nombre\":\"Otra empresa\",\"region\":\"1\",\"distrito\":\"1\",\"sucursal\":\"1\"}");

        AgenteEncuestasActivity inicio = abrirInicio(new Intent(RuntimeEnvironment.getApplication(), AgenteEncuestasActivity.class));

        Set<String> enRealm = new HashSet<>();
        for (Encuesta e : Realm.getDefaultInstance().where(Encuesta.class).findAll()) {
            enRealm.add(e.getUid());
        }
        // Exactly enc_todas and enc_norte are expected in Realm's default instance, so the three
        // surveys above were left out.
        assertEquals(new HashSet<>(Arrays.asList("enc_todas", "enc_norte")), enRealm);
        RecyclerView lista = inicio.findViewById(R.id.listadoEncuestas);
        assertEquals(2, lista.getAdapter().getItemCount());
        Set<String> nombres = new HashSet<>();
        for (List<String> fila : Screens.rows(lista)) {
            nombres.addAll(fila);
        }
        // containsAll rather than equality because a row may show more texts than the survey name;
        // the message lists every text found.
        assertTrue(nombres.toString(), nombres.containsAll(Arrays.asList("Todas las preguntas", "Norte")));

        Map<String, String> tipos = new HashMap<>();
        // Question rows are found by their survey uid and mapped from question id to stored type.
        for (Question q : Question.find(Question.class, "idcuestionario = ?", "enc_todas")) {
            tipos.put(q.getFbid(), q.getTipo());
        }
        assertEquals("unicaurl", tipos.get("p02_idioma"));
        assertEquals("multipleurl", tipos.get("p06_productos"));
        assertEquals("smile_comentario", tipos.get("p09_limpieza"));
        assertEquals("smile", tipos.get("p08_atencion"));
        assertEquals("feeling", tipos.get("p14_animo"));
        assertEquals("mensaje", tipos.get("llavef"));
        // Fifteen distinct question ids are stored for enc_todas.
        assertEquals(15, tipos.size());
        // The closing message is stored as a question of its own, with idpregunta final.
        Question mensaje = Question.find(Question.class, "idcuestionario = ? and idpregunta = ?", "enc_todas", "final").get(0);
        assertEquals("¡Gracias por su opinión!", mensaje.getTexto());
        // Answer rows are keyed by survey-question uid; p07_acuerdo has 2 answers plus 5 rows each
        // under the -opciones and -colores suffixes.
        assertEquals(2, Respuesta.find(Respuesta.class, "idpregunta = ?", "enc_todas-p07_acuerdo").size());
        assertEquals(5, Respuesta.find(Respuesta.class, "idpregunta = ?", "enc_todas-p07_acuerdo-opciones").size());
        assertEquals(5, Respuesta.find(Respuesta.class, "idpregunta = ?", "enc_todas-p07_acuerdo-colores").size());

        // The list order isn't fixed by the test, so enc_norte's position among the two surveys is
        // looked up.
        int norte = inicio.mEncuestas.get(0).getUid().equals("enc_norte") ? 0 : 1;
        Screens.clickRow(lista, norte, R.id.mainHolder);
        Intent next = Screens.nextStarted();
        assertEquals(MostrarEncuestaActivity.class.getName(), next.getComponent().getClassName());
        // The tapped survey's uid reaches the next screen as encuestauid.
        assertEquals("enc_norte", next.getStringExtra("encuestauid"));
    }

    @Test
    public void takeSurveyDialogOfAManagerListsThePickedBranch() {
        FirebaseAuth.getInstance().signInWithEmailAndPassword("manager@demo.test", "manager123");
        Screens.idle();
        // Unlike the agent, the manager's prefs carry no region, district or branch; the branch
        // comes from the dialog.
        Screens.prefs().edit().putString("tipo", "manager").putString("tipo_usuario", "manager")
                .putString("empresa_uid", "emp1").putBoolean("loged", true).apply();
        // The rows the manager's login stores for the dialog's spinners.
        SugarRecord.save(new Region("reg1", "Norte", "emp1"));
        SugarRecord.save(new Distrito("dis1", "Norte Centro", "reg1", "emp1"));
        HashMap<String, Object> centro = new HashMap<>();
        centro.put("nombre", "Sucursal Centro");
        centro.put("region", "reg1");
        centro.put("distrito", "dis1");
        SugarRecord.save(new Sucursal(centro, "suc1", "emp1"));
        // A copy of Centro's data, so suc2 shares region reg1 and district dis1 and differs only
        // in its name.
        HashMap<String, Object> parque = new HashMap<>(centro);
        parque.put("nombre", "Sucursal Parque");
        SugarRecord.save(new Sucursal(parque, "suc2", "emp1"));
        // One active survey per branch of dis1, so the final list shows which branch the dialog
        // passed on.
        Screens.put("encuestas/enc_suc1", "{\"empresa_uid\":\"emp1\",\"estado\":\"ACTIVO\",\"nombre\":\"Centro\",\"region\":\"reg1\",\"distrito\":\"dis1\",\"sucursal\":\"suc1\"}");
        Screens.put("encuestas/enc_suc2", "{\"empresa_uid\":\"emp1\",\"estado\":\"ACTIVO\",\"nombre\":\"Parque\",\"region\":\"reg1\",\"distrito\":\"dis1\",\"sucursal\":\"suc2\"}");

        Intent extras = new Intent(RuntimeEnvironment.getApplication(), EncuestasActivity.class);
        extras.putExtra("empresauid", "emp1");
        extras.putExtra("regionuid", "uid");
        extras.putExtra("distritouid", "uid");
        extras.putExtra("sucursaluid", "uid");
        extras.putExtra("tipo", "general");
        // The same extras DatosEncuestas.abrirPreguntas uses to open EncuestasActivity at the
        // general level.
        EncuestasActivity encuestas = Screens.start(EncuestasActivity.class, extras);
        // The menu item tomar_encuesta opens the dialog; idling lets it show before it is fetched
        // as the latest dialog.
        shadowOf(encuestas).clickMenuItem(R.id.tomar_encuesta);
        Screens.idle();
        // Position 0 of each spinner is none chosen, so 1 picks reg1 and then dis1, and branch
        // position 2 is expected to be suc2, as the final asserts check; each choice is followed
        // by idle so the next spinner is filled from it.
        Dialog dialogo = ShadowDialog.getLatestDialog();
        ((Spinner) dialogo.findViewById(R.id.regionSPN)).setSelection(1);
        Screens.idle();
        ((Spinner) dialogo.findViewById(R.id.distritoSPN)).setSelection(1);
        Screens.idle();
        ((Spinner) dialogo.findViewById(R.id.sucursalSPN)).setSelection(2);
        Screens.idle();
        // btnAdd confirms the choice and asks for the agent's home.
        dialogo.findViewById(R.id.btnAdd).performClick();

        Intent next = Screens.nextStarted();
        assertEquals(AgenteEncuestasActivity.class.getName(), next.getComponent().getClassName());
        // sucursal_agente marks a home opened for the branch a manager picked.
        assertEquals("sucursal_agente", next.getStringExtra("tipo"));
        // Goes through abrirInicio so the download flag is reset and awaited, as for an agent.
        AgenteEncuestasActivity inicio = abrirInicio(next);
        // Only enc_suc2 is listed, though enc_suc1 shares the company, region and district.
        assertEquals(1, inicio.mEncuestas.size());
        assertEquals("enc_suc2", inicio.mEncuestas.get(0).getUid());
    }
}
