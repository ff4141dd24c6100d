/*
 * A stand-in for the game's HTTP server, not the real thing. It listens on 127.0.0.1 and serves:
 * - POST /upload: keeps the file of a multipart/form-data upload in memory and answers
 *   "success~<download url>" inside quote characters, as AudioUtl expects;
 * - GET /files/<name>: the stored file;
 * - the real-name endpoints MinorUtil calls (/index.php/Sfznew/pushCardId, /Sfznew/getStatus,
 *   /Sfznew/getPayInfo, /Sfz/setPayInfo), answering {"status","msg","data"} computed from the
 *   parameters sent. The sign is not checked.
 * Start it with: java gameserver.GameHttpServer [port]   (0 or none = any free port)
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

public class GameHttpServer {
    private final HttpServer server;
    private final Map<String, byte[]> files = new HashMap<>();
    /** gid|pid|open_id -> real-name flag */
    private final Map<String, Integer> flags = new HashMap<>();
    /** gid|crc|month -> money paid */
    private final Map<String, Integer> totals = new HashMap<>();

    public GameHttpServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        if (path.equals("/upload")) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            String boundary = "--" + ex.getRequestHeaders().getFirst("Content-Type").split("boundary=")[1];
            int start = text.indexOf("\r\n\r\n", text.indexOf(boundary)) + 4;
            int end = text.indexOf("\r\n" + boundary, start);
            String name = (files.size() + 1) + ".mp3";
            files.put(name, text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1));
            send(ex, 200, "\"success~http://127.0.0.1:" + getPort() + "/files/" + name + "\"");
            return;
        }
        if (path.startsWith("/files/")) {
            byte[] file = files.get(path.substring(7));
            if (file == null) {
                send(ex, 404, "not found");
            } else {
                send(ex, 200, file);
            }
            return;
        }
        Map<String, String> p = params(ex.getRequestURI().getRawQuery() + "&" + new String(body, StandardCharsets.UTF_8));
        String player = p.get("gid") + "|" + p.get("pid") + "|" + p.get("open_id");
        String payer = p.get("gid") + "|" + p.get("crc") + "|" + YearMonth.now();
        switch (path) {
            case "/index.php/Sfznew/pushCardId":
                String card = p.get("card_id");
                if (card == null || card.length() != 18) {
                    send(ex, 200, json(0, "card_id must have 18 characters", "\"\""));
                    return;
                }
                int age = Period.between(LocalDate.parse(card.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE), LocalDate.now()).getYears();
                int flag = age < 8 ? 1 : age < 16 ? 2 : age < 18 ? 3 : 4;
                flags.put(player, flag);
                send(ex, 200, json(1, "ok", "{\"flag\":\"" + flag + "\"}"));
                return;
            case "/index.php/Sfznew/getStatus":
                send(ex, 200, json(1, "ok", "\"" + flags.getOrDefault(player, 0) + "\""));
                return;
            case "/index.php/Sfznew/getPayInfo":
                send(ex, 200, json(1, "ok", "\"" + totals.getOrDefault(payer, 0) + "\""));
                return;
            case "/index.php/Sfz/setPayInfo":
                totals.merge(payer, Integer.parseInt(p.get("money")), Integer::sum);
                send(ex, 200, json(1, "ok", "\"" + totals.get(payer) + "\""));
                return;
            default:
                send(ex, 404, "not found");
        }
    }

    private static Map<String, String> params(String query) {
        Map<String, String> map = new HashMap<>();
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                map.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static String json(int status, String msg, String data) {
        return "{\"status\":\"" + status + "\",\"msg\":\"" + msg + "\",\"data\":" + data + "}";
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        send(ex, code, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        GameHttpServer server = new GameHttpServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Game HTTP server stand-in on http://127.0.0.1:" + server.getPort());
    }
}
