/*
 * Robolectric tests of the slide-download screen, backed by a local HTTP server on an ephemeral
 * port that serves two fixed byte arrays. setUp resets the fake backend, prepares the agent, fills
 * the payloads and starts the server, and tearDown stops it, so every test gets a fresh server and
 * port. Each test publishes a slide listing under slides/emp1 that points at that server and opens
 * DownloadsActivity. It then compares the files written to SmartInsights/slider on external
 * storage, and the Slide rows stored through Sugar ORM, with the served bytes and keys.
 */
package com.elrero.smartinsights.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.ProgressBar;

import com.elrero.smartinsights.R;
import com.elrero.smartinsights.Screens;
import com.elrero.smartinsights.models.Slide;
import com.orm.SugarRecord;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class DownloadsActivityTest {

    private HttpServer servidor;
    /**
     * Filled with 7 in setUp; its length is both the Content-Length the handlers send and the file
     * size the tests wait for on disk.
     */
    private final byte[] video = new byte[50000];
    /**
     * Filled with 9, a different value from the video, so a file written with the wrong payload
     * fails the byte comparison and not only the size check.
     */
    private final byte[] imagen = new byte[3000];

    @Before
    public void setUp() throws Exception {
        // Runs first, so the listing each test puts under slides/emp1 starts from a reset backend.
        Screens.resetServer();
        AgenteEncuestasActivityTest.agenteConectado();
        Arrays.fill(video, (byte) 7);
        Arrays.fill(imagen, (byte) 9);
        // The slide files, served from this machine.
        servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each handler sends status 200 with the exact length, then writes the whole array; the
        // try-with-resources closes the body, which ends the exchange.
        servidor.createContext("/promo.mp4", intercambio -> {
            intercambio.sendResponseHeaders(200, video.length);
            try (OutputStream out = intercambio.getResponseBody()) {
                out.write(video);
            }
        });
        servidor.createContext("/oferta.jpg", intercambio -> {
            intercambio.sendResponseHeaders(200, imagen.length);
            try (OutputStream out = intercambio.getResponseBody()) {
                out.write(imagen);
            }
        });
        // A cached pool lets the slow handler in the second test block on its latch while other
        // requests, such as the retried picture, are still served.
        servidor.setExecutor(Executors.newCachedThreadPool());
        servidor.start();
    }

    @After
    public void tearDown() {
        // A zero delay stops the server at once; the next setUp binds a new one on another free
        // port.
        servidor.stop(0);
    }

    @Test
    public void agentMenuDownloadsTheMissingSlidesIntoTheSliderFolder() throws Exception {
        String base = "http://127.0.0.1:" + servidor.getAddress().getPort();
        Screens.put("slides/emp1", "{\"s_video\":{\"tipo\":\"video\",\"url\":\"" + base + "/promo.mp4\"},"
                + "\"s_imagen\":{\"tipo\":\"imagen\",\"url\":\"" + base + "/oferta.jpg\"},"
                + "\"s_guardado\":{\"tipo\":\"imagen\",\"url\":\"" + base + "/vieja.jpg\"},"
                + "\"s_sin_url\":{\"tipo\":\"imagen\",\"url\":\"\"}}");
        // This row exists before the screen opens; its path has no context on the server, and the
        // row count below expects it not to be listed.
        SugarRecord.save(new Slide("imagen", base + "/vieja.jpg", "s_guardado"));
        // The folder the login creates.
        File carpeta = new File(Environment.getExternalStorageDirectory(), "SmartInsights/slider");
        // The folder must exist before the downloads write into it.
        carpeta.mkdirs();

        AgenteEncuestasActivity inicio = AgenteEncuestasActivityTest.abrirInicio(new Intent(RuntimeEnvironment.getApplication(), AgenteEncuestasActivity.class));
        shadowOf(inicio).clickMenuItem(R.id.descargas);
        Intent next = Screens.nextStarted();
        assertEquals(DownloadsActivity.class.getName(), next.getComponent().getClassName());
        DownloadsActivity descargas = (DownloadsActivity) Screens.follow(next);

        RecyclerView lista = descargas.findViewById(R.id.listadoDescargas);
        // Two rows, the four entries minus s_guardado (already saved) and s_sin_url (empty url).
        assertEquals(2, lista.getAdapter().getItemCount());
        // The screen finishes itself once its downloads are done; the row checks below run after
        // that.
        Screens.waitFor(() -> descargas.isFinishing());
        Screens.idle();
        // A row label is the upper-cased type, a dash and the key: "video" and "s_video" give
        // "VIDEO-s_video".
        assertTrue(Screens.texts(lista).containsAll(Arrays.asList("VIDEO-s_video", "IMAGEN-s_imagen")));
        for (int i = 0; i < lista.getChildCount(); i++) {
            assertEquals(100, ((ProgressBar) lista.getChildAt(i).findViewById(R.id.progressBar)).getProgress());
        }

        File mp4 = new File(carpeta, "video_s_video.mp4");
        File jpg = new File(carpeta, "img_s_imagen.jpg");
        // File writes may still be completing when the screen finishes, so the test waits for both
        // lengths to match the served arrays.
        Screens.waitFor(() -> mp4.length() == video.length && jpg.length() == imagen.length);
        assertArrayEquals(video, Files.readAllBytes(mp4.toPath()));
        assertArrayEquals(imagen, Files.readAllBytes(jpg.toPath()));
        Set<String> guardados = new HashSet<>();
        for (Slide slide : Slide.listAll(Slide.class)) {
            // Key and type are joined as "key:type", e.g. "s_video:video".
            guardados.add(slide.getFbkey() + ":" + slide.getTipo());
        }
        // A set hides duplicate rows, so this checks which key/type pairs exist: none for
        // s_sin_url, and no change to the pre-saved s_guardado.
        assertEquals(new HashSet<>(Arrays.asList("s_guardado:imagen", "s_video:video", "s_imagen:imagen")), guardados);
        assertTrue(Screens.prefs().getBoolean("videos_descargados", false));
    }

    @Test
    public void cancelStopsItsRowAndAFailedRowStartsAgainAtTheNextBind() throws Exception {
        // Counts requests to falla.jpg, so the test can tell the failed first try from the retry.
        AtomicInteger pedidosImagen = new AtomicInteger();
        // Released once the first kilobyte of the video has been flushed to the client.
        CountDownLatch empezo = new CountDownLatch(1);
        // Holds the rest of the video for up to 10 s, until the row has been cancelled.
        CountDownLatch seguir = new CountDownLatch(1);
        // The first request for the picture fails; the video stops after its first kilobyte.
        servidor.createContext("/falla.jpg", intercambio -> {
            if (pedidosImagen.incrementAndGet() == 1) {
                // A length of -1 sends no body, so the first try ends with a bare 500.
                intercambio.sendResponseHeaders(500, -1);
                intercambio.close();
                return;
            }
            intercambio.sendResponseHeaders(200, imagen.length);
            try (OutputStream out = intercambio.getResponseBody()) {
                out.write(imagen);
            }
        });
        servidor.createContext("/lento.mp4", intercambio -> {
            intercambio.sendResponseHeaders(200, video.length);
            try (OutputStream out = intercambio.getResponseBody()) {
                out.write(video, 0, 1000);
                // The flush makes the first 1000 bytes reach the client before the handler blocks.
                out.flush();
                empezo.countDown();
                seguir.await(10, TimeUnit.SECONDS);
                out.write(video, 1000, video.length - 1000);
            } catch (InterruptedException e) {
                // The handler cannot throw InterruptedException, so it is wrapped.
                throw new IllegalStateException(e);
            }
        });
        String base = "http://127.0.0.1:" + servidor.getAddress().getPort();
        Screens.put("slides/emp1", "{\"s_a\":{\"tipo\":\"imagen\",\"url\":\"" + base + "/falla.jpg\"},"
                + "\"s_b\":{\"tipo\":\"video\",\"url\":\"" + base + "/lento.mp4\"}}");
        File carpeta = new File(Environment.getExternalStorageDirectory(), "SmartInsights/slider");
        carpeta.mkdirs();

        // Started directly rather than through the agent menu.
        DownloadsActivity descargas = Screens.start(DownloadsActivity.class);
        RecyclerView lista = descargas.findViewById(R.id.listadoDescargas);
        // The cancel must happen while the video is mid-transfer, so the test waits until the
        // server has sent its first kilobyte.
        assertTrue(empezo.await(10, TimeUnit.SECONDS));
        // Row 1 is taken to be s_b, the video.
        Screens.clickRow(lista, 1, R.id.buttonCancelOne);
        // The rest of the video is released only after the cancel, so a transfer that kept going
        // would complete the file and fail the last assertion.
        seguir.countDown();

        File jpg = new File(carpeta, "img_s_a.jpg");
        // The picture ends complete with one Slide row even though its first request failed.
        Screens.waitFor(() -> jpg.length() == imagen.length && Slide.find(Slide.class, "fbkey = ?", "s_a").size() == 1);
        // Exactly two requests: the 500, then the retry when the row was bound again.
        assertEquals(2, pedidosImagen.get());
        assertEquals(0, Slide.find(Slide.class, "fbkey = ?", "s_b").size());
        // File.length() is 0 for a missing file, so this holds whether the cancelled video was
        // left partial or never written.
        assertNotEquals(video.length, new File(carpeta, "video_s_b.mp4").length());
    }
}
