/*
 * Checks the login screen (UpdatePasswordActivity) against a fake backend that each test resets
 * and seeds with one company. Most tests go through the login, type and click helpers: they open
 * the screen, fill the email and password fields, tap the login button by its text and take the
 * next activity the app starts. The assertions cover which screen each user type reaches, what the
 * app keeps in shared preferences and in its local region, district and branch tables, and how it
 * handles bad input and wrong passwords. Other tests cover the pairing code, the
 * forgotten-password dialog and a password set by the administrator.
 */
package com.elrero.smartinsights.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elrero.smartinsights.R;
import com.elrero.smartinsights.Screens;
import com.elrero.smartinsights.models.Distrito;
import com.elrero.smartinsights.models.Region;
import com.elrero.smartinsights.models.Sucursal;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class UpdatePasswordActivityTest {

    /** A company with two regions, two districts and three branches; one colour left empty. */
    private static final String EMPRESA = "{'empresa_uid':'emp1','nombre':'Comercial Demo','codigo':'DEMO',"
            + "'logo':'https://media.example/logo.png','color_primario':'#3F51B5','color_secundario':'#303F9F',"
            + "'color_acento':'','color_fondo':'#FFFFFF',"
            + "'regiones':{'reg1':{'nombre':'Norte','distritos':{'dis1':{'nombre':'Norte Centro'}}},"
            + "'reg2':{'nombre':'Sur','distritos':{'dis2':{'nombre':'Sur Costa'}}}},"
            + "'sucursales':{'suc1':{'nombre':'Centro','region':'reg1','distrito':'dis1'},"
            + "'suc2':{'nombre':'Parque','region':'reg1','distrito':'dis1'},"
            + "'suc3':{'nombre':'Puerto','region':'reg2','distrito':'dis2'}}}";

    /**
     * Each test starts from an empty backend and then adds what it needs, so no user record
     * carries over between tests.
     */
    @Before
    public void setUp() {
        Screens.resetServer();
        // The storage permission dialog is not part of these jobs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Every user record below names this company through empresa_uid, so each login reads its
        // branches, regions and colours from here.
        Screens.put("empresas/emp1", EMPRESA);
    }

    @Test
    public void agentLogsInWithSpacedCapitalEmail() {
        // Branch suc3 is Puerto, which EMPRESA puts in region reg2 and district dis2, so the
        // region and district expected below come from the company and not from the user record.
        Screens.put("usuarios/uid_usuario", "{'tipo':'usuario','correo':'usuario@demo.test','empresa_uid':'emp1','sucursal':'suc3'}");

        // The email has spaces around it and capital letters, but the preferences expect it stored
        // trimmed and in lower case, as shown at the correo check.
        Intent next = login(" Usuario@Demo.TEST ", "usuario123");
        assertEquals(AgenteEncuestasActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences prefs = Screens.prefs();
        assertEquals("usuario", prefs.getString("tipo", null));
        // The user type is expected under two keys, tipo and tipo_usuario, with the same value.
        assertEquals("usuario", prefs.getString("tipo_usuario", null));
        assertEquals("emp1", prefs.getString("empresa_uid", null));
        // The branch's region and district, from the company.
        assertEquals("suc3", prefs.getString("sucursal", null));
        assertEquals("reg2", prefs.getString("region", null));
        assertEquals("dis2", prefs.getString("distrito", null));
        assertEquals("usuario@demo.test", prefs.getString("correo", null));
        assertTrue(prefs.getBoolean("loged", false));
        assertEquals("#3F51B5", prefs.getString("color_primario", null));
        assertEquals("#303F9F", prefs.getString("color_secundario", null));
        // EMPRESA sets color_acento to an empty string, and the stored accent colour is "#000000",
        // so an empty accent colour is saved as black.
        assertEquals("#000000", prefs.getString("color_acento", null));
        assertEquals("https://media.example/logo.png", prefs.getString("logo", null));
        assertEquals("Comercial Demo", prefs.getString("nombre", null));
        assertEquals("DEMO", prefs.getString("codigo", null));
    }

    @Test
    public void agentLogsInToACompanyWithoutAccentColour() {
        // Removes the accent colour key altogether, so this test covers the missing-key case next
        // to the empty-string case in the test above.
        Screens.put("empresas/emp1", EMPRESA.replace("'color_acento':'',", ""));
        Screens.put("usuarios/uid_usuario", "{'tipo':'usuario','correo':'usuario@demo.test','empresa_uid':'emp1','sucursal':'suc1'}");

        Intent next = login("usuario@demo.test", "usuario123");
        assertEquals(AgenteEncuestasActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("#000000", Screens.prefs().getString("color_acento", null));
        assertEquals("#3F51B5", Screens.prefs().getString("color_primario", null));
    }

    @Test
    public void managerGetsEveryRowOfTheCompany() {
        // The manager record has no assignment, yet every region, district and branch of the
        // company is expected in the local tables.
        Screens.put("usuarios/uid_manager", "{'tipo':'manager','correo':'manager@demo.test','empresa_uid':'emp1'}");

        Intent next = login("manager@demo.test", "manager123");
        assertEquals(EncuestasActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("emp1", next.getStringExtra("empresauid"));
        assertEquals("general", next.getStringExtra("tipo"));
        // The regionuid extra holds the literal text "uid", not a region id.
        assertEquals("uid", next.getStringExtra("regionuid"));
        // uids sorts the ids, so the comparison does not depend on the order the tables return
        // rows in.
        assertEquals(Arrays.asList("reg1", "reg2"), uids(Region.listAll(Region.class).stream().map(Region::getUid)));
        assertEquals(Arrays.asList("dis1", "dis2"), uids(Distrito.listAll(Distrito.class).stream().map(Distrito::getUid)));
        assertEquals(Arrays.asList("suc1", "suc2", "suc3"), uids(Sucursal.listAll(Sucursal.class).stream().map(Sucursal::getUid)));
    }

    @Test
    public void supervisorGetsOnlyTheRowsItIsAssigned() {
        // By region, by district and by branch: each keeps reg1/dis1 and its branches only.
        String[][] asignaciones = {{"region", "reg1", "suc1,suc2"}, {"distrito", "dis1", "suc1,suc2"}, {"sucursal", "suc2", "suc2"}};
        for (String[] asignacion : asignaciones) {
            // Each login adds rows to these tables, so clearing them before every pass keeps one
            // assignment's rows from showing up in the next pass's counts.
            Region.deleteAll(Region.class);
            Distrito.deleteAll(Distrito.class);
            Sucursal.deleteAll(Sucursal.class);
            // tipo_asignado says whether the single id in asignado is a region, a district or a
            // branch; the record is replaced on every pass.
            Screens.put("usuarios/uid_supervisor", "{'tipo':'supervisor','correo':'supervisor@demo.test','empresa_uid':'emp1',"
                    + "'tipo_asignado':'" + asignacion[0] + "','asignado':['" + asignacion[1] + "']}");

            Intent next = login("supervisor@demo.test", "supervisor123");
            assertEquals(ListadoEncuestasActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("emp1", next.getStringExtra("empresauid"));
            assertEquals("general", next.getStringExtra("tipo"));
            // The assignment type is the failure message, so a failing assertion shows which of
            // the three passes broke.
            assertEquals(asignacion[0], Arrays.asList("reg1"), uids(Region.listAll(Region.class).stream().map(Region::getUid)));
            assertEquals(asignacion[0], Arrays.asList("dis1"), uids(Distrito.listAll(Distrito.class).stream().map(Distrito::getUid)));
            // Even the branch-only pass (suc2) expects reg1 and dis1 in the tables above, because
            // those are the region and district of suc2.
            assertEquals(asignacion[0], Arrays.asList(asignacion[2].split(",")),
                    uids(Sucursal.listAll(Sucursal.class).stream().map(Sucursal::getUid)));
        }
    }

    @Test
    public void administradorOpensTheCompanyPicker() {
        Screens.put("usuarios/uid_admin", "{'tipo':'administrador','correo':'admin@demo.test','empresa_uid':'emp1'}");

        Intent next = login("admin@demo.test", "admin123");
        assertEquals(AdminActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("administrador", Screens.prefs().getString("tipo", null));
    }

    @Test
    public void loginRefusesBadInputAndWrongPassword() {
        // The screen is started directly, not through login, because the first three inputs fail
        // validation and open no screen to wait for.
        Activity screen = Screens.start(UpdatePasswordActivity.class);
        EditText mail = screen.findViewById(R.id.mailET);
        EditText password = screen.findViewById(R.id.passwordET);

        // An empty email, an email without a dot in its domain and the five-character password
        // "12345" are each refused with an error on the field, and nobody signs in.
        type(screen, "", "usuario123");
        assertEquals("Por favor, ingresa un correo electrónico", mail.getError().toString());
        type(screen, "usuario@demo", "usuario123");
        assertEquals("El correo usuario@demo no es válido", mail.getError().toString());
        type(screen, "usuario@demo.test", "12345");
        assertEquals(screen.getString(R.string.error_invalid_password_not_valid), password.getError().toString());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // A well-formed email with the wrong password gets past validation and reaches
        // authentication, which fails with the toast text below and starts no activity.
        type(screen, "usuario@demo.test", "otra1234");
        assertEquals("The password is not correct.", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(Screens.nextStarted());
    }

    @Test
    public void pairingCodeFillsTheFieldsAndLogsIn() {
        Screens.put("usuarios/uid_admin", "{'tipo':'administrador','correo':'admin@demo.test','empresa_uid':'emp1'}");
        Activity screen = Screens.start(UpdatePasswordActivity.class);
        // The screen shows a pairing code; the test writes a record under autenticacion/ keyed by
        // that code, and the screen fills in both fields and logs in without any tap.
        String code = ((TextView) screen.findViewById(R.id.codeLbl)).getText().toString();

        // What the web portal writes for the code shown.
        Screens.put("autenticacion/" + code, "{'valido':true,'correo':'admin@demo.test','password':'admin123'}");
        // The pairing login finishes asynchronously, so the test waits until an activity start is
        // queued before checking the fields.
        Screens.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals("admin@demo.test", ((EditText) screen.findViewById(R.id.mailET)).getText().toString());
        assertEquals("admin123", ((EditText) screen.findViewById(R.id.passwordET)).getText().toString());
        assertEquals(AdminActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
    }

    @Test
    public void forgottenPasswordSendsTheLinkForAnAccount() {
        Activity screen = Screens.start(UpdatePasswordActivity.class);
        ((EditText) screen.findViewById(R.id.mailET)).setText("usuario@demo.test");
        // A known email in the field is enough; the recovery message is read from the latest
        // dialog's texts.
        click(screen, "OLVIDÉ MI CONTRASEÑA");
        assertTrue(dialogTexts().contains("Por favor revisa tu correo, un link de recuperación se ha generado"));
    }

    @Test
    public void forgottenPasswordOfUnknownOrEmptyEmail() {
        Activity screen = Screens.start(UpdatePasswordActivity.class);
        EditText mail = screen.findViewById(R.id.mailET);
        mail.setText("nadie@demo.test");
        click(screen, "OLVIDÉ MI CONTRASEÑA");
        assertTrue(dialogTexts().contains("No existe una cuenta con este correo."));

        // Clearing the recorded dialogs makes the null check below show that the empty email
        // opened no dialog, instead of finding the first case's dialog.
        ShadowDialog.reset();
        mail.setText("");
        click(screen, "OLVIDÉ MI CONTRASEÑA");
        assertEquals("Por favor, ingresa un correo electrónico", mail.getError().toString());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void passwordSetByTheAdministratorReplacesTheOldOne() {
        // newPassword on the user record is a password set by the administrator; logging in with
        // the old password swaps it in.
        Screens.put("usuarios/uid_usuario", "{'tipo':'usuario','correo':'usuario@demo.test','empresa_uid':'emp1',"
                + "'sucursal':'suc1','newPassword':'nueva123'}");
        try {
            Intent next = login("usuario@demo.test", "usuario123");
            assertEquals("SE HA CAMBIADO LA CONTRASENA", ShadowToast.getTextOfLatestToast());
            // The new password is also written back to the user record under contrasena.
            assertEquals("nueva123", Screens.value("usuarios/uid_usuario/contrasena"));
            assertEquals(AgenteEncuestasActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(Screens.prefs().getBoolean("loged", false));

            FirebaseAuth.getInstance().signOut();
            // After signing out, the old password fails and the new one works, so the change
            // reached the account and not only the record.
            assertFalse(FirebaseAuth.getInstance().signInWithEmailAndPassword("usuario@demo.test", "usuario123").isSuccessful());
            assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword("usuario@demo.test", "nueva123").isSuccessful());
        } finally {
            // The accounts live for the whole test run: put the seeded password back.
            FirebaseAuth auth = FirebaseAuth.getInstance();
            // The account is only changed back if the old password fails and the new one works, so
            // the restore does nothing when the test failed before the change.
            if (!auth.signInWithEmailAndPassword("usuario@demo.test", "usuario123").isSuccessful()
                    && auth.signInWithEmailAndPassword("usuario@demo.test", "nueva123").isSuccessful()) {
                auth.getCurrentUser().updatePassword("usuario123");
            }
            // Signing out leaves no signed-in user for the next test, which tests such as
            // loginRefusesBadInputAndWrongPassword check for.
            auth.signOut();
        }
    }

    /** Opens the login screen, types the account and presses the login button; the screen it opens. */
    private static Intent login(String email, String password) {
        // Returns the next started activity's intent once the login has opened a screen; waitFor
        // blocks until a start is queued, so a login that never opens a screen does not return an
        // intent.
        Activity screen = Screens.start(UpdatePasswordActivity.class);
        type(screen, email, password);
        Screens.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return Screens.nextStarted();
    }

    private static void type(Activity screen, String email, String password) {
        ((EditText) screen.findViewById(R.id.mailET)).setText(email);
        ((EditText) screen.findViewById(R.id.passwordET)).setText(password);
        // The layout's buttons have no id, so the login button is found by its caption.
        click(screen, "INICIAR SESIÓN");
    }

    /** Taps the view of the screen that shows the text (the layout's buttons have no id). */
    private static void click(Activity screen, String text) {
        // findViewsWithText matches views whose text contains the given text, ignoring case, and
        // the first match gets the click; with no match, get(0) throws.
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // Runs the work the click posted, so field errors and dialogs exist before the caller
        // checks them.
        Screens.idle();
    }

    private static List<String> dialogTexts() {
        // Collects the texts in the latest dialog's view tree; this throws if no dialog has been
        // shown.
        return Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static List<String> uids(Stream<String> uids) {
        return uids.sorted().collect(Collectors.toList());
    }
}
