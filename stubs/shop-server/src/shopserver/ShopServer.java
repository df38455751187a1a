/*
 * Stand-in for the shop's backend server, written for this project (not the shop's code): a small
 * HTTP server on 127.0.0.1 that answers the app's requests from in-memory state seeded from the
 * class path resource /shop-data.json. No real SMS or mail is sent (codes go to the log and to
 * lastCode) and no real payment is taken (the card gateway page always answers unpaid). Tests can make
 * its answers fail or come late (fail, delay, heal), as a broken server or a slow network would.
 */
package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class ShopServer {

    /** Set once per JVM; a copy of this class in another class loader (a test sandbox) reuses it. */
    private static final String URL_PROPERTY = "shopserver.url";
    private static final String CODE_PROPERTY = "shopserver.code.";
    private static final String FAIL_PROPERTY = "shopserver.fail.";
    private static final String DELAY_PROPERTY = "shopserver.delay";

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static String url;
    private static Shop shop;
    private static final Map<String, byte[]> IMAGES = new ConcurrentHashMap<>();

    private ShopServer() {
    }

    public static synchronized String startOnce() {
        if (url == null) {
            url = System.getProperty(URL_PROPERTY);
        }
        if (url == null) {
            try {
                System.setProperty("java.awt.headless", "true");
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                String base = "http://127.0.0.1:" + server.getAddress().getPort();
                JsonObject data;
                try (InputStream in = ShopServer.class.getResourceAsStream("/shop-data.json")) {
                    if (in == null) {
                        throw new IllegalStateException("/shop-data.json is not on the class path");
                    }
                    data = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
                }
                shop = new Shop(base, data);
                server.createContext("/", ShopServer::serve);
                server.setExecutor(Executors.newFixedThreadPool(4, r -> {
                    Thread t = new Thread(r, "shop-stand-in");
                    t.setDaemon(true);
                    return t;
                }));
                // Started from a daemon thread so that the server's dispatcher thread is a daemon too
                // and never keeps a finished JVM alive.
                Thread starter = new Thread(server::start);
                starter.setDaemon(true);
                starter.start();
                starter.join();
                url = base;
                System.setProperty(URL_PROPERTY, url);
            } catch (Exception e) {
                throw new IllegalStateException("the shop stand-in did not start", e);
            }
        }
        System.setProperty("ole.server", url);
        return url;
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println("[shop stand-in] listening on " + startOnce());
        Thread.currentThread().join();
    }

    /** The last verification code issued for that phone or email (the stand-in's SMS and mail log). */
    public static String lastCode(String phoneOrEmail) {
        return System.getProperty(CODE_PROPERTY + phoneOrEmail);
    }

    /**
     * Makes every request to one API path (after /api/) fail until heal(): answered with that HTTP
     * status as a broken server would, or with 0 left unanswered as a lost connection is.
     */
    public static void fail(String apiPath, int status) {
        System.setProperty(FAIL_PROPERTY + apiPath, String.valueOf(status));
    }

    /** Makes every answer wait that many milliseconds until heal(), as on a slow network. */
    public static void delay(long millis) {
        System.setProperty(DELAY_PROPERTY, String.valueOf(millis));
    }

    public static void heal() {
        System.clearProperty(DELAY_PROPERTY);
        System.getProperties().stringPropertyNames().stream().filter(name -> name.startsWith(FAIL_PROPERTY))
                .forEach(System::clearProperty);
    }

    static void logCode(String channel, String to, String code) {
        System.setProperty(CODE_PROPERTY + to, code);
        System.out.println("[shop stand-in] " + channel + " to " + to + ": code " + code);
    }

    private static void serve(HttpExchange ex) {
        try {
            Thread.sleep(Long.getLong(DELAY_PROPERTY, 0));
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = form(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                params.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            String failure = path.startsWith("/api/") ? System.getProperty(FAIL_PROPERTY + path.substring(5)) : null;
            if ("0".equals(failure)) {
                return; // closed unanswered below
            } else if (failure != null) {
                send(ex, Integer.parseInt(failure), "application/json; charset=utf-8",
                        GSON.toJson(Shop.fail(Integer.parseInt(failure), "Error del servidor")));
            } else if (path.startsWith("/api/")) {
                Object answer = shop.api(path.substring(5), params);
                if (answer == null) {
                    send(ex, 404, "application/json; charset=utf-8",
                            GSON.toJson(Shop.fail(404, "No existe " + path)));
                } else {
                    send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer));
                }
            } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", IMAGES.computeIfAbsent(path, ShopServer::solidPng));
            } else if (path.startsWith("/qr/") && path.endsWith(".png") && shop.userExists(idIn(path, "/qr/"))) {
                send(ex, 200, "image/png", qrPng(shop.inviteUrl(idIn(path, "/qr/"))));
            } else if (path.startsWith("/invite/") && shop.userExists(path.substring(8))) {
                send(ex, 200, "text/html; charset=utf-8", page("Invitación",
                        "<p>Te han invitado a nuestra tienda. Regístrate con tu teléfono para recibir tus cupones de bienvenida.</p>"));
            } else if (path.equals("/gateway/pay")) {
                String order = shop.gatewayOrder(params.get("Ds_MerchantParameters"), params.get("Ds_Signature"));
                String next = shop.base() + "/gateway/result?status=fail&order=" + order;
                send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                        + "<meta http-equiv=\"refresh\" content=\"0;url=" + next + "\"><title>Pasarela de pago</title></head>"
                        + "<body><p>Pago no realizado.</p><p><a href=\"" + next + "\">Continuar</a></p>"
                        + "<script>window.location.href='" + next + "';</script></body></html>");
            } else if (path.equals("/gateway/result")) {
                send(ex, 200, "text/html; charset=utf-8", page("Pago no realizado",
                        "<p>El pago del pedido " + escape(params.getOrDefault("order", "")) + " no se ha realizado.</p>"));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "No encontrado");
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(ex, 500, "application/json; charset=utf-8", GSON.toJson(Shop.fail(500, "Error del servidor")));
            } catch (Exception ignored) {
                // the client went away
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws Exception {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String idIn(String path, String prefix) {
        return path.substring(prefix.length(), path.length() - 4);
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A plain placeholder picture: one light colour derived from the name. */
    private static byte[] solidPng(String name) {
        float hue = (name.hashCode() & 0xffff) / 65535f;
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(hue, 0.35f, 0.9f);
        for (int y = 0; y < 96; y++) {
            for (int x = 0; x < 96; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        return png(img);
    }

    private static byte[] qrPng(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240,
                Collections.singletonMap(EncodeHintType.MARGIN, 2));
        BufferedImage img = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                img.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        return png(img);
    }

    private static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
