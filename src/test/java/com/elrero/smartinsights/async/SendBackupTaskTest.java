package com.elrero.smartinsights.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.elrero.smartinsights.R;
import com.elrero.smartinsights.ResultadosDePrueba;
import com.elrero.smartinsights.Screens;
import com.elrero.smartinsights.helpers.AlarmReciever;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SendBackupTaskTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private File backups;

    @Before
    public void setUp() {
        Screens.resetServer();
        ResultadosDePrueba.entrar();
        System.setProperty("firebase.storage.dir", storage.getRoot().getPath());
        Context context = RuntimeEnvironment.getApplication();
        // The folder the login creates.
        backups = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name) + "/backups");
        backups.mkdirs();
    }

    @Test
    public void alarmSendsHeartbeatDeviceInfoAndBackup() throws Exception {
        Screens.put("encuestas/enc1", ResultadosDePrueba.ENCUESTA);
        Screens.put("usuarios/uid_usuario", "{'tipo':'usuario','correo':'usuario@demo.test','empresa_uid':'emp1','sucursal':'suc1'}");
        Screens.prefs().edit().putString("correo", "usuario@demo.test").commit();
        ResultadosDePrueba.realm("res1", "enc1", System.currentTimeMillis());

        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent(context, AlarmReciever.class));
        Screens.waitFor(() -> Screens.value("usuarios/uid_usuario/modelo") != null && backups.list().length > 0);

        Map<?, ?> usuario = (Map<?, ?>) Screens.value("usuarios/uid_usuario");
        assertEquals(Boolean.TRUE, usuario.get("conectado"));
        assertTrue(usuario.get("ultima_conexion") instanceof Long);
        assertEquals("suc1", usuario.get("sucursal"));
        assertEquals(Boolean.TRUE, usuario.get("loged"));

        File copia = new File(backups, backups.list()[0]);
        JSONObject backup = new JSONObject(FileUtils.readFileToString(copia, StandardCharsets.UTF_8));
        assertEquals("r_si", backup.getJSONObject("res1").getString("p_volveria"));
        String dia = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        File carpeta = new File(storage.getRoot(), "your-project-id.appspot.com/backups/emp1/usuario@demo,test/Tienda/" + dia);
        Screens.waitFor(() -> carpeta.list() != null && carpeta.list().length == 1);
        assertEquals(FileUtils.readFileToString(copia, StandardCharsets.UTF_8),
                FileUtils.readFileToString(carpeta.listFiles()[0], StandardCharsets.UTF_8));
    }
}
