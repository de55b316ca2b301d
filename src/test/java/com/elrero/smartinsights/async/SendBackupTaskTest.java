/*
 * Sends the alarm broadcast to AlarmReciever and checks what the alarm's work leaves behind.
 * Online, it updates the user record with the connection state, branch and device figures, writes
 * a local backup of today's results and uploads the same file to storage. Offline, it takes the
 * user from the user_data cached in preferences and keeps the backup on the device. Ten minutes
 * after the last recorded run, it still updates the user record but writes no backup. setUp logs
 * in, points storage at a temporary folder and creates the app's backups folder.
 */
package com.elrero.smartinsights.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.elrero.smartinsights.R;
import com.elrero.smartinsights.ResultadosDePrueba;
import com.elrero.smartinsights.Screens;
import com.elrero.smartinsights.helpers.AlarmReciever;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SendBackupTaskTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private File backups;

    @Before
    public void setUp() {
        Screens.resetServer();
        ResultadosDePrueba.entrar();
        // Storage uploads land under this temporary folder; tearDown clears the property so later
        // tests do not write here.
        System.setProperty("firebase.storage.dir", storage.getRoot().getPath());
        Context context = RuntimeEnvironment.getApplication();
        // The folder the login creates.
        backups = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name) + "/backups");
        backups.mkdirs();
    }

    @After
    public void tearDown() {
        System.clearProperty("firebase.storage.dir");
    }

    @Test
    public void alarmSendsHeartbeatDeviceInfoAndBackup() throws Exception {
        Screens.put("encuestas/enc1", ResultadosDePrueba.ENCUESTA);
        Screens.put("usuarios/uid_usuario", "{'tipo':'usuario','correo':'usuario@demo.test','empresa_uid':'emp1','sucursal':'suc1'}");
        Screens.prefs().edit().putString("correo", "usuario@demo.test").commit();
        ResultadosDePrueba.realm("res1", "enc1", System.currentTimeMillis());
        // res0 is one day old, so the single-key backup checked later shows that only today's
        // result is saved.
        ResultadosDePrueba.realm("res0", "enc1", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1));
        // A device with a quarter of its storage and memory free.
        Context context = RuntimeEnvironment.getApplication();
        // Registers 1000 blocks with 250 free and 250 available; with Robolectric's 4096-byte
        // blocks the total is 4,096,000 bytes, about 3.91 MB, and 25% of the space is free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 250, 250);
        ActivityManager.MemoryInfo memoria = new ActivityManager.MemoryInfo();
        memoria.totalMem = 4096L << 20;
        // 1024 MB available out of 4096 MB is also 25%; the stored free_ram of 75 matches 100
        // minus 25, the same as free_space.
        memoria.availMem = 1024L << 20;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoria);

        context.sendBroadcast(new Intent(context, AlarmReciever.class));
        // The device model on the user record and a file in the backups folder mark the two parts
        // of the alarm's work, so the test waits for both.
        Screens.waitFor(() -> Screens.value("usuarios/uid_usuario/modelo") != null && backups.list().length > 0);

        Map<?, ?> usuario = (Map<?, ?>) Screens.value("usuarios/uid_usuario");
        assertEquals(Boolean.TRUE, usuario.get("conectado"));
        assertTrue(usuario.get("ultima_conexion") instanceof Long);
        assertEquals("suc1", usuario.get("sucursal"));
        assertEquals(Boolean.TRUE, usuario.get("loged"));
        assertEquals("3.91 MB", usuario.get("total_space"));
        assertEquals(75L, usuario.get("free_space"));
        assertEquals(75L, usuario.get("free_ram"));

        File copia = new File(backups, backups.list()[0]);
        JSONObject backup = new JSONObject(FileUtils.readFileToString(copia, StandardCharsets.UTF_8));
        assertEquals("r_si", backup.getJSONObject("res1").getString("p_volveria"));
        // Only today's results are in the backup.
        assertEquals(1, backup.length());
        String dia = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        File carpeta = new File(storage.getRoot(), "your-project-id.appspot.com/backups/emp1/usuario@demo,test/Tienda/" + dia);
        // The upload finishes after the local file is written, so the test waits again for the
        // storage folder to hold exactly one file before comparing contents.
        Screens.waitFor(() -> carpeta.list() != null && carpeta.list().length == 1);
        assertEquals(FileUtils.readFileToString(copia, StandardCharsets.UTF_8),
                FileUtils.readFileToString(carpeta.listFiles()[0], StandardCharsets.UTF_8));
    }

    @Test
    public void offlineUsesTheCachedUserAndKeepsTheBackupLocal() {
        Screens.put("encuestas/enc1", ResultadosDePrueba.ENCUESTA);
        Screens.prefs().edit().putString("correo", "usuario@demo.test")
                .putString("user_data", "{'uid_usuario':{'tipo':'usuario','sucursal':'suc1'}}").commit();
        ResultadosDePrueba.realm("res1", "enc1", System.currentTimeMillis());
        Context context = RuntimeEnvironment.getApplication();
        // A null active network makes the connectivity check report no connection.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        context.sendBroadcast(new Intent(context, AlarmReciever.class));
        Screens.waitFor(() -> backups.list().length > 0);

        assertEquals("suc1", Screens.value("usuarios/uid_usuario/sucursal"));
        assertEquals(Boolean.TRUE, Screens.value("usuarios/uid_usuario/conectado"));
        // The storage folder stays empty, so the offline backup was written on the device but not
        // uploaded.
        assertEquals(0, storage.getRoot().list().length);
    }

    @Test
    public void backupWaitsHalfAnHour() {
        Screens.put("encuestas/enc1", ResultadosDePrueba.ENCUESTA);
        Screens.put("usuarios/uid_usuario", "{'tipo':'usuario','correo':'usuario@demo.test'}");
        long hace10Minutos = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(10);
        // last_execution is set to ten minutes before now, which keeps the backup from running.
        Screens.prefs().edit().putString("correo", "usuario@demo.test").putLong("last_execution", hace10Minutos).commit();
        ResultadosDePrueba.realm("res1", "enc1", System.currentTimeMillis());

        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent(context, AlarmReciever.class));
        Screens.waitFor(() -> Screens.value("usuarios/uid_usuario/modelo") != null);
        // Lets any work still queued after the heartbeat run, so the empty backups folder shows
        // that no backup was written, not that it was still pending.
        Screens.idle();

        assertEquals(0, backups.list().length);
        // last_execution keeps its old value when the backup is skipped.
        assertEquals(hace10Minutos, Screens.prefs().getLong("last_execution", 0));
    }
}
