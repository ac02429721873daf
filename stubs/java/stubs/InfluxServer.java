/*
 * Stand-in for the InfluxDB v2 server, which cannot run here: the write and delete endpoints of
 * its HTTP API on localhost, holding the points in memory, one list per bucket.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Wants the header "Authorization: Token " with the token given at start, else answers 401.
 */
public class InfluxServer {
    /** A point as written: "measurement field=value timestamp". */
    public record Point(String measurement, String field, double value, long time) {
    }

    /**
     * Points are appended even when measurement, field and time repeat, whereas InfluxDB keeps one
     * value per series and timestamp.
     */
    private final Map<String, List<Point>> buckets = new HashMap<>();
    private final HttpServer server;
    private final String token;

    public InfluxServer(int port, String token) throws IOException {
        this.token = token;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/v2/write", exchange -> answer(exchange, this::write));
        server.createContext("/api/v2/delete", exchange -> answer(exchange, this::delete));
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public synchronized List<Point> points(String bucket) {
        return new ArrayList<>(buckets.getOrDefault(bucket, List.of()));
    }

    private interface Handler {
        /** @return false when the body cannot be read */
        boolean handle(String bucket, String body);
    }

    private void answer(HttpExchange exchange, Handler handler) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int code;
        if (!("Token " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            code = 401;
        } else {
            synchronized (this) {
                code = handler.handle(bucketOf(exchange.getRequestURI()), body) ? 204 : 400;
            }
        }
        exchange.sendResponseHeaders(code, -1);
        exchange.close();
    }

    private static String bucketOf(URI uri) {
        for (String parameter : String.valueOf(uri.getQuery()).split("&")) {
            if (parameter.startsWith("bucket=")) {
                return parameter.substring("bucket=".length());
            }
        }
        return null;
    }

    private boolean write(String bucket, String body) {
        List<Point> read = new ArrayList<>();
        for (String line : body.split("\n")) {
            String[] parts = line.trim().split(" ");
            // Each line needs exactly a measurement, one field and a timestamp. InfluxDB also
            // accepts tags, several fields and a missing timestamp.
            String[] field = parts.length == 3 ? parts[1].split("=") : new String[0];
            if (field.length != 2) {
                return false;
            }
            try {
                // Only plain decimal values parse, so InfluxDB's integers ending in i and its
                // booleans give 400 here.
                read.add(new Point(parts[0], field[0], Double.parseDouble(field[1]), Long.parseLong(parts[2])));
            } catch (NumberFormatException e) {
                return false;
            }
        }
        // An unknown bucket is created here, whereas InfluxDB answers 404.
        buckets.computeIfAbsent(bucket, b -> new ArrayList<>()).addAll(read);
        System.out.println(body.trim());
        return true;
    }

    private static String jsonString(String body, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(body);
        return m.find() ? m.group(1).replace("\\\"", "\"") : null;
    }

    private boolean delete(String bucket, String body) {
        String start = jsonString(body, "start");
        String stop = jsonString(body, "stop");
        // Only a single _measurement equality is understood, and the org parameter is not checked.
        Matcher predicate = Pattern.compile("_measurement=\"([^\"]*)\"")
                .matcher(String.valueOf(jsonString(body, "predicate")));
        if (start == null || stop == null || !predicate.matches()) {
            return false;
        }
        long from;
        long to;
        try {
            from = nanos(Instant.parse(start));
            to = nanos(Instant.parse(stop));
        } catch (DateTimeParseException e) {
            return false;
        }
        String measurement = predicate.group(1);
        List<Point> points = buckets.getOrDefault(bucket, new ArrayList<>());
        int before = points.size();
        points.removeIf(p -> p.measurement().equals(measurement) && from <= p.time() && p.time() <= to);
        System.out.println(bucket + ": deleted " + (before - points.size()) + " points of " + measurement);
        return true;
    }

    private static long nanos(Instant instant) {
        return instant.getEpochSecond() * 1_000_000_000L + instant.getNano();
    }

    /**
     * @param args another port than 8086; the token is read from SECRET_TOKEN
     */
    public static void main(String[] args) throws IOException {
        String token = System.getenv("SECRET_TOKEN");
        if (token == null) {
            System.out.println("Set SECRET_TOKEN to the token the clients must send");
            return;
        }
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8086;
        new InfluxServer(port, token);
        System.out.println("InfluxDB stand-in on http://localhost:" + port);
    }
}
