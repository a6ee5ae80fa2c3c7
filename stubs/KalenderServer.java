// Stand-in for the calendar's web service, which can't be had here: sign-in
// (answering with the user's calendar page), sign-up and password reset, with
// the accounts kept in memory. Start it with `java stubs/KalenderServer.java [port]`
// and point the app at it with -Dkalender.server=http://localhost:<port>.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KalenderServer
{
    private final Map<String, String> accounts = new ConcurrentHashMap<>();
    private final HttpServer server;

    public KalenderServer(int port) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/login", post(this::login));
        server.createContext("/api/signup", post(this::signUp));
        server.createContext("/api/password", post(this::passwordReset));
        server.start();
    }

    public static void main(String[] args) throws IOException
    {
        KalenderServer kalender = new KalenderServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Calendar stand-in listening on " + kalender.url());
    }

    public String url()
    {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop()
    {
        server.stop(0);
    }

    interface Service
    {
        String answer(Map<String, String> fields);
    }

    private static HttpHandler post(Service service)
    {
        return exchange -> {
            try {
                if (!exchange.getRequestMethod().equals("POST")) {
                    send(exchange, HttpURLConnection.HTTP_BAD_METHOD, "text/plain", "POST only");
                    return;
                }
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
                Map<String, String> fields = type.startsWith("multipart/form-data")
                        ? multipart(body, type.replaceAll(".*boundary=([^;\\s]+).*", "$1"))
                        : form(body);
                String answer = service.answer(fields);
                send(exchange, HttpURLConnection.HTTP_OK, answer.startsWith("<") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8", answer);
            } finally {
                exchange.close();
            }
        };
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException
    {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> form(String body)
    {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0)
                fields.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static Map<String, String> multipart(String body, String boundary)
    {
        Map<String, String> fields = new HashMap<>();
        for (String part : body.split("--" + boundary)) {
            int name = part.indexOf("name=\"");
            int value = part.indexOf("\r\n\r\n");
            if (name >= 0 && value > name)
                fields.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                        part.substring(value + 4, part.lastIndexOf("\r\n")));
        }
        return fields;
    }

    private String login(Map<String, String> fields)
    {
        String email = fields.get("email"), pass = fields.get("pass");
        if (email == null || email.isEmpty() || pass == null || pass.isEmpty())
            return "LOGIN_MISSING_FIELD";
        if (!"traditional".equals(fields.get("user_type")))
            return "LOGIN_WRONG_USER_TYPE";
        if (!accounts.containsKey(email))
            return "LOGIN_UNKNOWN_EMAIL";
        if (!accounts.get(email).equals(pass))
            return "LOGIN_WRONG_PASSWORD";
        String user = email.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Kalender</title></head><body>"
                + "<h1>Kalender von " + user + "</h1><p>Keine Termine.</p>"
                + "<a href=\"/logout\">Abmelden</a></body></html>";
    }

    private String signUp(Map<String, String> fields)
    {
        String email = fields.get("email"), password = fields.get("password");
        if (email == null || email.isEmpty() || password == null || password.isEmpty() || !fields.containsKey("lang"))
            return "{\"api\":{\"status\":\"error\",\"error\":\"MISSING_FIELD\"}}";
        if (accounts.putIfAbsent(email, password) != null)
            return "{\"api\":{\"status\":\"error\",\"error\":\"MAIL_REGISTERED\"}}";
        return "{\"api\":{\"status\":\"ok\"}}";
    }

    private String passwordReset(Map<String, String> fields)
    {
        if (!"send_password_reset".equals(fields.get("function")))
            return "{\"status\":\"ERROR\",\"error\":\"UNSUPPORTED_FUNCTION\"}";
        String email = fields.get("email");
        if (email == null || !accounts.containsKey(email))
            return "{\"status\":\"ERROR\",\"error\":\"UNREGISTERED_EMAIL\"}";
        System.out.println("Password reset mail for " + email);
        return "{\"status\":\"OK\"}";
    }
}
