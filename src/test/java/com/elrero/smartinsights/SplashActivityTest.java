/*
 * Checks where SplashActivity sends the user, given the saved login prefs and the Firebase sign-in
 * state. A fresh install goes to the login with a pairing code registered on the server. A
 * signed-in agent gets the company colours copied into prefs and opens the agent home.
 * Administrator, manager and supervisor are sent to the web portal. Saved prefs without a
 * signed-in user fall back to the login with an error dialog.
 */
package com.elrero.smartinsights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.elrero.smartinsights.activities.AgenteEncuestasActivity;
import com.elrero.smartinsights.activities.UpdatePasswordActivity;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        Screens.resetServer();
    }

    @Test
    public void freshInstallReachesLoginWithPairingCode() {
        // The splash routes at once, so the next started intent is its decision.
        Screens.start(SplashActivity.class);
        Intent next = Screens.nextStarted();
        assertEquals(UpdatePasswordActivity.class.getName(), next.getComponent().getClassName());

        Activity login = Screens.follow(next);
        String code = ((TextView) login.findViewById(R.id.codeLbl)).getText().toString();
        // Passing the code as the message shows the actual value if it fails the six-character
        // pattern.
        assertTrue(code, code.matches("[A-Z0-9]{6}"));

        // The login screen registers its code on the server as valid under autenticacion/<code>.
        assertEquals(Boolean.TRUE, Screens.value("autenticacion/" + code + "/valido"));
    }

    @Test
    public void signedInAgentGetsCompanyColoursAndAgentHome() {
        // The company record must be on the server before the splash starts, since the splash
        // copies its colours and logo into prefs.
        Screens.put("empresas/emp1", "{'empresa_uid':'emp1','nombre':'Comercial Demo','logo':'https://media.example/logo.png',"
                + "'color_primario':'#3F51B5','color_secundario':'#303F9F','color_acento':'#FF4081','color_fondo':'#FFFFFF'}");
        FirebaseAuth.getInstance().signInWithEmailAndPassword("usuario@demo.test", "usuario123");
        // Idling lets the sign-in finish before the prefs and the splash rely on it.
        Screens.idle();
        Screens.prefs().edit().putBoolean("loged", true).putString("tipo", "usuario").putString("empresa_uid", "emp1").commit();

        Screens.start(SplashActivity.class);
        Intent next = Screens.nextStarted();
        assertEquals(AgenteEncuestasActivity.class.getName(), next.getComponent().getClassName());
        // The splash writes a numeric last-connection value under the signed-in user's node.
        assertTrue(Screens.value("usuarios/uid_usuario/ultima_conexion") instanceof Long);
        SharedPreferences prefs = Screens.prefs();
        assertEquals("#3F51B5", prefs.getString("color_primario", null));
        assertEquals("#303F9F", prefs.getString("color_secundario", null));
        assertEquals("#FF4081", prefs.getString("color_acento", null));
        assertEquals("#FFFFFF", prefs.getString("color_fondo", null));
        assertEquals("https://media.example/logo.png", prefs.getString("logo", null));
        // The saved tipo is copied into tipo_usuario.
        assertEquals("usuario", prefs.getString("tipo_usuario", null));
        // Opening the agent home confirms that the stored prefs are enough for it to start.
        Screens.follow(next);
    }

    @Test
    public void signedInPortalRolesOpenThePortal() {
        FirebaseAuth.getInstance().signInWithEmailAndPassword("admin@demo.test", "admin123");
        Screens.idle();
        // One sign-in serves every role; only the tipo pref changes, and it labels each assertion
        // so a failure names the role.
        for (String tipo : new String[]{"administrador", "manager", "supervisor"}) {
            Screens.prefs().edit().putBoolean("loged", true).putString("tipo", tipo).putString("empresa_uid", "emp1").commit();
            Screens.start(SplashActivity.class);
            Intent next = Screens.nextStarted();
            assertEquals(tipo, Intent.ACTION_VIEW, next.getAction());
            assertEquals(tipo, "https://app.survey-portal.example", next.getDataString());
        }
    }

    @Test
    public void lockedDeviceShowsSyncErrorAndLoginWithoutFirebaseUser() {
        // loged is set but nobody is signed in: the login opens, with the sync error dialog.
        Screens.prefs().edit().putBoolean("loged", true).putBoolean("is_locked", true).putString("tipo", "usuario").commit();
        Screens.start(SplashActivity.class);
        // Having loged set does not skip the login when Firebase has no current user.
        assertEquals(UpdatePasswordActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("HA OCURRIDO UN ERROR EN LA SINCRONIZACIÓN, POR FAVOR PONTE EN CONTACTO CON SOPORTE TÉCNICO"));
    }
}
