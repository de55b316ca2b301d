/*
 * Runs SendFilesInfoTask and checks what it reports about the backup files in the app's backups
 * folder. With one file present, the callback's map gives the key of that file's entry under
 * listado_archivos, and the entry holds the file's name, path and size. Without a backups folder,
 * the callback gets an empty map and nothing is written. In both tests the estado_archivos flag on
 * the user record is cleared once the task has run.
 */
package com.elrero.smartinsights.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Environment;

import com.elrero.smartinsights.R;
import com.elrero.smartinsights.ResultadosDePrueba;
import com.elrero.smartinsights.Screens;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SendFilesInfoTaskTest {

    @Before
    public void setUp() {
        Screens.resetServer();
        ResultadosDePrueba.entrar();
    }

    @Test
    public void reportsEachBackupFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File backups = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name) + "/backups");
        backups.mkdirs();
        File archivo = new File(backups, "Tienda_enc1_01-02-2024 10:00 AM.json");
        // Writes 1536 'x' characters, which are 1536 bytes in UTF-8; 1536 / 1024 = 1.5, hence the
        // expected "1.5 KB".
        FileUtils.writeStringToFile(archivo, new String(new char[1536]).replace('\0', 'x'), StandardCharsets.UTF_8);
        // estado_archivos starts as true; the wait below takes its removal as the sign that the
        // task has finished.
        Screens.put("usuarios/uid_usuario", "{'correo':'usuario@demo.test','estado_archivos':true}");

        // The callback runs later and the wait's lambda can only read effectively final locals, so
        // the map is passed through an AtomicReference.
        final AtomicReference<HashMap<String, String>> llaves = new AtomicReference<>();
        new SendFilesInfoTask(context, new BackupsInterface() {
            @Override
            public void onSuccess(HashMap<String, String> respuestas) {
                llaves.set(respuestas);
            }
        }).execute();
        Screens.waitFor(() -> llaves.get() != null && Screens.value("usuarios/uid_usuario/estado_archivos") == null);

        // The callback's map is keyed by each file's absolute path, and its value is the key of
        // that file's entry under listado_archivos.
        String llave = llaves.get().get(archivo.getAbsolutePath());
        Map<?, ?> entrada = (Map<?, ?>) Screens.value("listado_archivos/uid_usuario/" + llave);
        assertEquals(archivo.getName(), entrada.get("name"));
        assertEquals(archivo.getAbsolutePath(), entrada.get("location"));
        assertEquals("1.5 KB", entrada.get("size"));
        // Exactly one entry, matching the one file in the folder.
        assertEquals(1, ((Map<?, ?>) Screens.value("listado_archivos/uid_usuario")).size());
        assertNull(Screens.value("usuarios/uid_usuario/estado_archivos"));
    }

    @Test
    public void withoutBackupsFolderReportsNothing() {
        Screens.put("usuarios/uid_usuario", "{'correo':'usuario@demo.test','estado_archivos':true}");

        final AtomicReference<HashMap<String, String>> llaves = new AtomicReference<>();
        new SendFilesInfoTask(RuntimeEnvironment.getApplication(), new BackupsInterface() {
            @Override
            public void onSuccess(HashMap<String, String> respuestas) {
                llaves.set(respuestas);
            }
        }).execute();
        Screens.waitFor(() -> llaves.get() != null && Screens.value("usuarios/uid_usuario/estado_archivos") == null);

        // With no backups folder the callback gets an empty map and listado_archivos is never
        // created.
        assertEquals(0, llaves.get().size());
        assertNull(Screens.value("listado_archivos"));
    }
}
