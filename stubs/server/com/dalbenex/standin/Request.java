/*
 * Stand-in server (not the real store API): one HTTP request as the endpoints see it: its path,
 * query and form parameters, headers, body and store session.
 */
package com.dalbenex.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Request {
    public static final String SESSION_HEADER = "F-Session";

    private final HttpExchange exchange;
    private final StandInServer server;
    private final String path;
    private final Map<String, List<String>> query;
    private Map<String, List<String>> form;
    private String body;
    private Session session;
    private boolean newSession;

    Request(HttpExchange exchange, StandInServer server) {
        this.exchange = exchange;
        this.server = server;
        this.path = exchange.getRequestURI().getRawPath();
        this.query = parseForm(exchange.getRequestURI().getRawQuery());
    }

    public StandInServer server() {
        return server;
    }

    public StoreData data() {
        return server.data();
    }

    public String method() {
        return exchange.getRequestMethod();
    }

    /** The raw (still encoded) path, e.g. "/v1/api/cart/item". */
    public String path() {
        return path;
    }

    /** The part of the path after the given prefix, decoded. */
    public String pathAfter(String prefix) {
        return decode(path.substring(Math.min(prefix.length(), path.length())));
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** The address the app reached this server at, "https://localhost:8443", without a slash. */
    public String baseUrl() {
        return "https://" + host();
    }

    /** host[:port] the app reached this server at, from the Host header. */
    public String host() {
        String host = header("Host");
        if (host == null || host.isEmpty()) {
            host = "localhost:" + server.getPort();
        }
        return host;
    }

    /** A protocol-relative address on this server, as the store's image fields carry them. */
    public String stub(String pathOnServer) {
        return "//" + host() + pathOnServer;
    }

    public Map<String, List<String>> query() {
        return query;
    }

    /** The first value of a query parameter, matched ignoring case, or null. */
    public String query(String name) {
        return first(query, name);
    }

    /** The first value of a form field of the body, matched exactly, or null. */
    public String form(String name) throws IOException {
        List<String> values = form().get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    public Map<String, List<String>> form() throws IOException {
        if (form == null) {
            form = parseForm(body());
        }
        return form;
    }

    public String body() throws IOException {
        if (body == null) {
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        return body;
    }

    /**
     * The session named by the F-Session header. A request without one, or with one this server
     * never issued, gets a new session, which the answer hands back in its F-Session header.
     */
    public Session session() {
        if (session == null) {
            session = server.sessions().find(header(SESSION_HEADER));
            if (session == null) {
                newSession();
            }
        }
        return session;
    }

    /** Starts a new session for this request; its id goes back in the F-Session header. */
    public Session newSession() {
        session = server.sessions().create();
        newSession = true;
        return session;
    }

    boolean hasNewSession() {
        return newSession;
    }

    /** The currency the app asked for (F-Currency), one the store prices in; USD otherwise. */
    public String currency() {
        String currency = header("F-Currency");
        return currency != null && server.data().site.currencyRates.containsKey(currency) ? currency : "USD";
    }

    /** A store price (in US dollars) in the request's currency. */
    public BigDecimal price(BigDecimal usd) {
        return price(usd, currency());
    }

    /** A store price (in US dollars) in the given currency, one the store prices in. */
    public BigDecimal price(BigDecimal usd, String currency) {
        double rate = server.data().site.currencyRates.get(currency);
        return usd.multiply(BigDecimal.valueOf(rate)).setScale(2, RoundingMode.HALF_UP);
    }

    static Map<String, List<String>> parseForm(String raw) {
        Map<String, List<String>> result = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return result;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            result.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
        return result;
    }

    static String first(Map<String, List<String>> params, String name) {
        for (Map.Entry<String, List<String>> entry : params.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(name) && !entry.getValue().isEmpty()) {
                return entry.getValue().get(0);
            }
        }
        return null;
    }

    static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }
}
