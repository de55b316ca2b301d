/*
 * Robolectric tests of logout from each screen's options menu. The agent test signs in, opens
 * AgenteEncuestasActivity, waits until its surveys are stored in Realm, then logs out and checks
 * the log entry, the sign-out, the cleared preferences and stores, and the next screen. The second
 * test loops over six screens: with one pending result the logout only shows a warning dialog, and
 * once the pending rows are deleted it goes through. The logout helper builds a fresh menu, has
 * the screen fill it and selects the logout item through the screen's own handler.
 */
package com.elrero.smartinsights.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.widget.PopupMenu;

import com.elrero.smartinsights.MainActivity;
import com.elrero.smartinsights.R;
import com.elrero.smartinsights.Screens;
import com.elrero.smartinsights.models.Encuesta;
import com.elrero.smartinsights.models.Question;
import com.elrero.smartinsights.models.Region;
import com.elrero.smartinsights.models.Resultadopendiente;
import com.google.firebase.auth.FirebaseAuth;
import com.orm.SugarRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Before
    public void setUp() {
        Screens.resetServer();
    }

    @Test
    public void agentLogsOutToTheLoginScreen() {
        FirebaseAuth.getInstance().signInWithEmailAndPassword("usuario@demo.test", "usuario123");
        Screens.prefs().edit().putBoolean("loged", true).putString("tipo", "usuario").putString("empresa_uid", "emp1").commit();
        Screens.put("encuestas/enc1", "{'empresa_uid':'emp1','estado':'ACTIVO','nombre':'Tienda','region':'1','distrito':'1',"
                + "'sucursal':'1','preguntas':{'p1':{'tipo':'escala','orden':1,'texto':'Del 1 al 10'}}}");
        Activity agente = Screens.start(AgenteEncuestasActivity.class);
        // The "encuestas" preference turns true once the surveys have been fetched; the Realm
        // count below depends on that.
        Screens.waitFor(() -> Screens.prefs().getBoolean("encuestas", false));
        assertEquals(1, Realm.getDefaultInstance().where(Encuesta.class).findAll().size());

        logout(agente);
        // The logout moves on to UpdatePasswordActivity.
        assertEquals(UpdatePasswordActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
        // Firebase keys cannot contain ".", so the email's dot appears as "," in the path.
        Map<?, ?> logs = (Map<?, ?>) Screens.value("logs/usuario@demo,test");
        // The log has one entry, whose tipo marks the logout.
        assertEquals("CERRO SESION", ((Map<?, ?>) logs.values().iterator().next()).get("tipo"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(Screens.prefs().getBoolean("loged", true));
        assertFalse(Screens.prefs().getBoolean("encuestas", true));
        // Both local stores are emptied: Realm for surveys and Sugar ORM for questions.
        assertEquals(0, Realm.getDefaultInstance().where(Encuesta.class).findAll().size());
        assertEquals(0, SugarRecord.count(Question.class));
        assertTrue(agente.isFinishing());
    }

    @Test
    public void everyScreenRefusesWhilePendingResultsThenLogsOut() {
        // manager: FiltersActivity offers logout to managers and supervisors only.
        Screens.prefs().edit().putString("tipo", "manager").putString("empresa_uid", "emp1").commit();
        Class<?>[] screens = {AgenteEncuestasActivity.class, MainActivity.class, EncuestasActivity.class,
                ListadoEncuestasActivity.class, FiltersActivity.class, AdminActivity.class};
        for (Class<?> screenClass : screens) {
            String name = screenClass.getSimpleName();
            // The user signs in again for each screen, because the previous iteration's logout
            // signed out.
            FirebaseAuth.getInstance().signInWithEmailAndPassword("manager@demo.test", "manager123");
            // A single pending result is enough to block the logout.
            SugarRecord.save(new Resultadopendiente());
            @SuppressWarnings("unchecked")
            Activity screen = Screens.start((Class<Activity>) screenClass, new Intent(RuntimeEnvironment.getApplication(), screenClass)
                    .putExtra("empresauid", "emp1").putExtra("tipo", "general"));
            // Clears earlier dialogs, so getLatestDialog below can only return the one the logout
            // opened.
            ShadowDialog.reset();
            // Only what the logout starts counts.
            while (Screens.nextStarted() != null) {
            }

            logout(screen);
            assertTrue(name, Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(
                    "Aun existen resultados pendientes de sincronizar. Por favor sincroniza los datos para poder cerrar sesion."));
            // While blocked, the user stays signed in and no screen is started.
            assertNotNull(name, FirebaseAuth.getInstance().getCurrentUser());
            assertNull(name, Screens.nextStarted());

            Resultadopendiente.deleteAll(Resultadopendiente.class);
            // A saved Region shows whether this screen's logout wipes the Sugar tables.
            SugarRecord.save(new Region("reg1", "Sierra", "emp1"));
            logout(screen);
            // Once the pending rows are gone, the same menu item goes through.
            assertEquals(name, UpdatePasswordActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
            assertNull(name, FirebaseAuth.getInstance().getCurrentUser());
            // The company tree a manager's or supervisor's login saved goes with them; the kiosk's agent saves none.
            assertEquals(name, screen instanceof MainActivity ? 1 : 0, SugarRecord.count(Region.class));
            // Removed so the next screen starts from zero regions.
            Region.deleteAll(Region.class);
        }
    }

    /** Chooses the logout item of the screen's own options menu. */
    private static void logout(Activity screen) {
        // PopupMenu is used only to get an empty Menu instance; onCreateOptionsMenu fills it with
        // the screen's own items, and the idle lets the work the logout posts finish before the
        // checks.
        Menu menu = new PopupMenu(screen, screen.getWindow().getDecorView()).getMenu();
        screen.onCreateOptionsMenu(menu);
        screen.onOptionsItemSelected(menu.findItem(R.id.logout));
        Screens.idle();
    }
}
