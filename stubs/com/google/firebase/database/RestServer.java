// Stand-in for the app's HTTP back ends, served on 127.0.0.1:8642 (the settings in
// res/values/endpoints.xml point there):
// - Firebase's REST API: GET /<path>.json?auth=<token>[&orderBy="<child>"&equalTo="<value>"],
//   answered from the in-memory tree; 401 unless the token was issued by the FirebaseAuth stand-in.
// - The events API: GET /api/registrarEvento?<fields>, whose events are kept in eventos.
package com.google.firebase.database;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;

/**
 * A plain socket server rather than com.sun.net.httpserver, because the app sends the quotes of
 * orderBy="..." unencoded and that server refuses such request lines.
 */
public final class RestServer {

    public static final int PORT = 8642;

    /** ID tokens issued by FirebaseUser.getIdToken. */
    public static final Set<String> tokens = Collections.synchronizedSet(new HashSet<>());

    /** Query parameters of each event received, in arrival order. */
    public static final List<Map<String, String>> eventos = Collections.synchronizedList(new ArrayList<>());

    /** System property holding the request handler of the copy of this class in use. */
    private static final String HANDLER = "firebase.rest.handler";

    /**
     * Robolectric loads this class once per sandbox, but the port is bound once per process: the
     * first call binds it, and every call makes this copy the one that answers, through a JDK
     * type that all sandboxes share. If another process holds the port, that one answers.
     */
    public static void start() {
        Properties properties = System.getProperties();
        synchronized (properties) {
            boolean bound = properties.containsKey(HANDLER);
            properties.put(HANDLER, (Function<String, String[]>) RestServer::handle);
            if (bound) {
                return;
            }
        }
        final ServerSocket server;
        try {
            server = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            return;
        }
        daemon(() -> {
            while (true) {
                try {
                    final Socket socket = server.accept();
                    daemon(() -> answer(socket));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "firebase-rest");
        thread.setDaemon(true);
        thread.start();
    }

    @SuppressWarnings("unchecked")
    private static void answer(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String requestLine = in.readLine();
            String header = requestLine;
            while (header != null && !header.isEmpty()) {
                header = in.readLine();
            }
            if (requestLine == null) {
                return;
            }
            String[] reply = ((Function<String, String[]>) System.getProperties().get(HANDLER)).apply(requestLine.split(" ")[1]);
            byte[] bytes = reply[1].getBytes(StandardCharsets.UTF_8);
            String head = "HTTP/1.1 " + reply[0] + "\r\n"
                    + "Content-Type: application/json; charset=utf-8\r\n"
                    + "Content-Length: " + bytes.length + "\r\n"
                    + "Connection: close\r\n\r\n";
            OutputStream out = s.getOutputStream();
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            out.write(bytes);
            out.flush();
        } catch (IOException e) {
            // The client went away; nothing to answer.
        }
    }

    /** Request target ("/encuestas.json?auth=...") to {status line, JSON body}. */
    private static String[] handle(String target) {
        int question = target.indexOf('?');
        String path = question < 0 ? target : target.substring(0, question);
        Map<String, String> params = parseQuery(question < 0 ? "" : target.substring(question + 1));
        if (path.equals("/api/registrarEvento")) {
            eventos.add(params);
            return new String[] {"200 OK", "{\"registrado\":true}"};
        }
        if (!path.endsWith(".json")) {
            return new String[] {"404 Not Found", "{\"error\":\"Not found\"}"};
        }
        if (!tokens.contains(params.get("auth"))) {
            return new String[] {"401 Unauthorized", "{\"error\":\"Permission denied\"}"};
        }
        return new String[] {"200 OK", readJson(path.substring(0, path.length() - ".json".length()), params)};
    }

    /** Without orderBy: the node itself. With it: an object of the matching children by key. */
    private static String readJson(String path, Map<String, String> params) {
        List<String> segments = MemoryTree.split(path);
        String orderBy = unquote(params.get("orderBy"));
        if (orderBy == null) {
            return new Gson().toJson(MemoryTree.toPublic(MemoryTree.read(segments)));
        }
        Object node = new Query(segments, orderBy, unquote(params.get("equalTo")), null, null).value();
        Map<String, Object> result = new LinkedHashMap<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> child : new TreeMap<>((Map<?, ?>) node).entrySet()) {
                result.put((String) child.getKey(), MemoryTree.toPublic(child.getValue()));
            }
        }
        return new Gson().toJson(result);
    }

    /** "\"empresa_uid\"" -> "empresa_uid" */
    private static String unquote(String value) {
        if (value != null && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }
}
