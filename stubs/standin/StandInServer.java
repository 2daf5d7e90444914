/*
 * Stand-in for the app's back-end servers, which can't be had here: the platform's configuration,
 * structure, page and template server, and the app's shop search, shop info, beacon, edition plan
 * and page PDF services and its login services. A small HTTP server on loopback (the JDK's own
 * com.sun.net.httpserver, and Jackson for JSON) that serves the files of a data folder with ETag and
 * Last-Modified, answering 304 when the client's copy is current, and does the real work of the
 * requests that carry input: shop search by distance, auto-login and password recovery against a
 * user list, beacon queries by uuid/major/minor. In served text files the token @BASE@ stands for
 * the server's own base URL, so data files name no port.
 */
package standin;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {

    private static final List<String> TEXT_TYPES = Arrays.asList("xml", "json", "xsl", "html", "txt", "css", "js");
    private static final DateTimeFormatter HTTP_DATE =
            DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC);
    private static final double EARTH_RADIUS_METERS = 6371000d;
    private static final ObjectMapper JSON = new ObjectMapper();

    private final HttpServer server;
    private final ExecutorService executor;
    private final File dataDir;
    private final String base;

    private StandInServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /**
     * Starts a server on loopback; port 0 takes a free port.
     */
    public static StandInServer start(int port, File dataDir) throws IOException {
        StandInServer standIn = new StandInServer(port, dataDir);
        standIn.server.start();
        return standIn;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * Arguments: port (default 18080) and data folder (default stubs/standin/data).
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        File dir = new File(args.length > 1 ? args[1] : "stubs/standin/data");
        StandInServer standIn = start(port, dir);
        System.out.println("Stand-in server on " + standIn.base + " serving " + standIn.dataDir);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = params(exchange);
            switch (path) {
                case "/shops/search":
                    searchShops(exchange, params);
                    break;
                case "/login/autologin":
                    autoLogin(exchange, params);
                    break;
                case "/login/recoverpassword":
                    recoverPassword(exchange, params);
                    break;
                case "/beacons/query":
                    queryBeacon(exchange, params);
                    break;
                default:
                    // any other path, asked for by GET or POST, fetches the file
                    serveFile(exchange, path);
            }
        } catch (NumberFormatException e) {
            send(exchange, 400, "text/plain", ("Bad number: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    // Files

    private File dataFile(String path) throws IOException {
        File file = new File(dataDir, path).getCanonicalFile();
        boolean inside = file.getPath().startsWith(dataDir.getPath() + File.separator);
        return inside && file.isFile() ? file : null;
    }

    private byte[] content(File file) throws IOException {
        byte[] body = Files.readAllBytes(file.toPath());
        if (TEXT_TYPES.contains(extension(file.getName()))) {
            body = new String(body, StandardCharsets.UTF_8).replace("@BASE@", base).getBytes(StandardCharsets.UTF_8);
        }
        return body;
    }

    private Object readJson(String path) throws IOException {
        File file = dataFile(path);
        if (file == null) {
            throw new IOException("Missing data file " + path);
        }
        return JSON.readValue(content(file), Object.class);
    }

    private void serveFile(HttpExchange exchange, String path) throws Exception {
        File file = dataFile(path);
        if (file == null) {
            send(exchange, 404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] body = content(file);
        String etag = "\"" + sha1(body) + "\"";
        long modified = file.lastModified() / 1000 * 1000;
        exchange.getResponseHeaders().set("ETag", etag);
        exchange.getResponseHeaders().set("Last-Modified", HTTP_DATE.format(Instant.ofEpochMilli(modified)));

        String ifNoneMatch = exchange.getRequestHeaders().getFirst("If-None-Match");
        String ifModifiedSince = exchange.getRequestHeaders().getFirst("If-Modified-Since");
        boolean current;
        if (ifNoneMatch != null) {
            // An If-None-Match present decides alone; tags may come quoted or bare, weak or strong.
            current = false;
            for (String tag : ifNoneMatch.split(",")) {
                tag = tag.trim().replaceFirst("^W/", "").replace("\"", "");
                current |= tag.equals("*") || ("\"" + tag + "\"").equals(etag);
            }
        } else {
            current = ifModifiedSince != null && !modifiedSince(ifModifiedSince, modified);
        }
        if (current) {
            exchange.sendResponseHeaders(304, -1);
        } else {
            send(exchange, 200, contentType(extension(file.getName())), body);
        }
    }

    private static boolean modifiedSince(String date, long modified) {
        try {
            return modified > ZonedDateTime.parse(date, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            return true;
        }
    }

    // Shop search: form POST of latitude, longitude (degrees) and radius (meters)

    @SuppressWarnings("unchecked")
    private void searchShops(HttpExchange exchange, Map<String, String> params) throws IOException {
        Map<String, Object> data = (Map<String, Object>) readJson("/shops.json");
        String latitude = params.get("latitude");
        String longitude = params.get("longitude");
        String radius = params.get("radius");
        List<Object> merchants = new ArrayList<>();
        for (Object item : (List<Object>) data.get("merchants")) {
            Map<String, Object> merchant = new LinkedHashMap<>((Map<String, Object>) item);
            List<Object> shops = new ArrayList<>();
            for (Object shop : (List<Object>) merchant.get("shops")) {
                Map<String, Object> poi = (Map<String, Object>) ((Map<String, Object>) shop).get("poi");
                // Without a position every shop is found; without a radius every distance is within.
                if (latitude == null || longitude == null
                        || distance(Double.parseDouble(latitude), Double.parseDouble(longitude),
                        ((Number) poi.get("latitude")).doubleValue(), ((Number) poi.get("longitude")).doubleValue())
                        <= (radius == null ? Double.MAX_VALUE : Double.parseDouble(radius))) {
                    shops.add(shop);
                }
            }
            if (!shops.isEmpty()) {
                merchant.put("shops", shops);
                merchants.add(merchant);
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("merchants", merchants);
        send(exchange, 200, contentType("json"), JSON.writeValueAsBytes(result));
    }

    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_METERS * Math.asin(Math.min(1d, Math.sqrt(a)));
    }

    // Login services: form POSTs checked against users.json

    @SuppressWarnings("unchecked")
    private Map<String, Object> findUser(String username) throws IOException {
        Map<String, Object> data = (Map<String, Object>) readJson("/users.json");
        for (Object user : (List<Object>) data.get("users")) {
            if (username != null && username.equalsIgnoreCase((String) ((Map<String, Object>) user).get("username"))) {
                return (Map<String, Object>) user;
            }
        }
        return null;
    }

    private void autoLogin(HttpExchange exchange, Map<String, String> params) throws IOException {
        Map<String, Object> user = findUser(params.get("username"));
        if (user == null || !String.valueOf(user.get("password")).equals(params.get("password"))) {
            sendXml(exchange, 401, "<autoLoginResponse><error>" + xml("Wrong username or password")
                    + "</error></autoLoginResponse>");
            return;
        }
        String token = UUID.randomUUID().toString();
        String expire = HTTP_DATE.format(Instant.now().plusSeconds(24 * 3600));
        sendXml(exchange, 200, "<autoLoginResponse>"
                + "<runaid>" + xml(user.get("runaid")) + "</runaid>"
                + "<email>" + xml(user.get("email")) + "</email>"
                + "<auth><expire>" + xml(expire) + "</expire><token>" + xml(token) + "</token></auth>"
                + "<issubscribed>" + xml(user.get("issubscribed")) + "</issubscribed>"
                + "<ssourl>" + xml(base + "/") + "</ssourl>"
                + "</autoLoginResponse>");
    }

    private void recoverPassword(HttpExchange exchange, Map<String, String> params) throws IOException {
        Map<String, Object> user = findUser(params.get("username"));
        if (user == null) {
            sendXml(exchange, 404, "<recoverPasswordResponse><a>false</a><b>404</b><c>unknown user</c><d>"
                    + xml("No account for " + params.get("username")) + "</d></recoverPasswordResponse>");
        } else {
            sendXml(exchange, 200, "<recoverPasswordResponse><a>true</a><b>200</b><d>"
                    + xml("Instructions to reset the password were sent to " + user.get("email"))
                    + "</d></recoverPasswordResponse>");
        }
    }

    // Beacon query: answers with the info of the shop the beacon belongs to

    @SuppressWarnings("unchecked")
    private void queryBeacon(HttpExchange exchange, Map<String, String> params) throws IOException {
        Map<String, Object> data = (Map<String, Object>) readJson("/beacons.json");
        String uuid = params.get("uuid");
        int major = Integer.parseInt(params.get("major"));
        int minor = Integer.parseInt(params.get("minor"));
        for (Object item : (List<Object>) data.get("beacons")) {
            Map<String, Object> beacon = (Map<String, Object>) item;
            if (((String) beacon.get("uuid")).equalsIgnoreCase(uuid)
                    && ((Number) beacon.get("major")).intValue() == major
                    && ((Number) beacon.get("minor")).intValue() == minor) {
                File info = dataFile("/shopinfo/" + beacon.get("shop") + ".json");
                if (info != null) {
                    send(exchange, 200, contentType("json"), content(info));
                    return;
                }
            }
        }
        send(exchange, 404, contentType("json"), "{\"error\":\"unknown beacon\"}".getBytes(StandardCharsets.UTF_8));
    }

    // Helpers

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(body);
        }
        String form = body.toString(StandardCharsets.UTF_8);
        for (String source : new String[]{query, form}) {
            if (source == null || source.isEmpty()) {
                continue;
            }
            for (String pair : source.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static void sendXml(HttpExchange exchange, int status, String xml) throws IOException {
        send(exchange, status, contentType("xml"), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml)
                .getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String extension(String name) {
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    }

    private static String contentType(String extension) {
        switch (extension) {
            case "xml": return "text/xml; charset=utf-8";
            case "xsl": return "text/xsl; charset=utf-8";
            case "json": return "application/json; charset=utf-8";
            case "html": return "text/html; charset=utf-8";
            case "txt": return "text/plain; charset=utf-8";
            case "css": return "text/css; charset=utf-8";
            case "js": return "application/javascript; charset=utf-8";
            case "pdf": return "application/pdf";
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "zip": return "application/zip";
            case "mp4": return "video/mp4";
            default: return "application/octet-stream";
        }
    }

    private static String sha1(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String xml(Object value) {
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
