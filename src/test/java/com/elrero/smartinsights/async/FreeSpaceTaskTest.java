/*
 * Runs FreeSpaceTask for company emp1 after a test login and checks where the final backup goes.
 * Before the run, the local backups folder holds an older file and the local store holds one
 * result. The test waits until the fake storage has a dated folder under backups_finales and the
 * local backups folder is empty. It then reads the uploaded JSON to confirm the result's values.
 */
package com.elrero.smartinsights.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.elrero.smartinsights.R;
import com.elrero.smartinsights.ResultadosDePrueba;
import com.elrero.smartinsights.Screens;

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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class FreeSpaceTaskTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Before
    public void setUp() {
        Screens.resetServer();
        ResultadosDePrueba.entrar();
        // Storage uploads land under this temporary folder, which the assertions below read;
        // tearDown clears the property after each test.
        System.setProperty("firebase.storage.dir", storage.getRoot().getPath());
    }

    @After
    public void tearDown() {
        System.clearProperty("firebase.storage.dir");
    }

    @Test
    public void uploadsTheFinalBackupAndDeletesTheLocalFiles() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The folder the login creates, with an earlier backup in it.
        File backups = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name) + "/backups");
        backups.mkdirs();
        // The wait below requires this older file to be gone as well, so the task empties the
        // whole folder and not only the file it wrote.
        FileUtils.writeStringToFile(new File(backups, "anterior.json"), "{}", StandardCharsets.UTF_8);
        Screens.put("encuestas/enc1", ResultadosDePrueba.ENCUESTA);
        ResultadosDePrueba.realm("res1", "enc1", 1700000000000L);

        new FreeSpaceTask(context, "emp1").execute();
        String dia = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        // The folder is named with the company, the email with its dot written as a comma, Tienda
        // and the day formatted as dd-MM-yyyy.
        File carpeta = new File(storage.getRoot(), "YOUR_PROJECT_ID.appspot.com/backups_finales/emp1/usuario@demo,test/Tienda/" + dia);
        Screens.waitFor(() -> carpeta.list() != null && backups.list().length == 0);

        File subido = carpeta.listFiles()[0];
        assertTrue(subido.getName().startsWith("Tienda_enc1_usuario@demo,test_"));
        JSONObject backup = new JSONObject(FileUtils.readFileToString(subido, StandardCharsets.UTF_8));
        // The backup is keyed by result id (res1) and holds the answers, such as p_escala 8, with
        // the text comments under comentarios.
        assertEquals(8, backup.getJSONObject("res1").getInt("p_escala"));
        assertEquals("Muy limpia", backup.getJSONObject("res1").getJSONObject("comentarios").getString("p_limpieza"));
    }
}
