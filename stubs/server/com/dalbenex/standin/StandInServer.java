/*
 * Stand-in server (not the real store API): a plain Java stand-in for the store's REST API (MAPI)
 * and the services the app reaches beside it (product images, the search-suggestion API, the CCP
 * API and its ClientAuth token endpoints, Facebook's Graph "me" for Facebook sign-in), for tests
 * and local runs. HTTPS on localhost with its own certificate (standin-server.p12 beside this
 * source; the app trusts it through the JVM trust store standin-trust.p12, password "standin").
 * Every answer is computed from the request, the
 * sessions and the data file store-data.json. It also answers on port 443, where the JVM hosts file
 * (hosts beside this source) points the fixed outside hosts that the code names.
 *
 * Run: mvn -q -o test-compile exec:java -Dexec.classpathScope=test
 *      -Dexec.mainClass=com.dalbenex.standin.StandInServer [-Dstandin.port=8443]
 * (the port as a property: -Dexec.args would also reach the build's own exec step).
 * In tests: new StandInServer().start(0) gives the port; stop() ends it.
 */
package com.dalbenex.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    /** Folder of the data file and key store, relative to the working directory (the project). */
    public static final String DEFAULT_DIR = "stubs/server";
    public static final String DATA_FILE = "store-data.json";
    public static final String KEY_STORE = "standin-server.p12";
    public static final String STORE_PASSWORD = "standin";
    public static final int DEFAULT_PORT = 8443;
    /** The port of the fixed outside hosts (static images, analytics) that the hosts file names. */
    public static final int HOSTS_PORT = 443;

    private final Path dir;
    private final StoreData data;
    private final Sessions sessions = new Sessions();
    private final StateSlots state = new StateSlots();
    private final Routes routes = new Routes();
    private HttpsServer server;
    private HttpsServer hostsServer;
    private ExecutorService executor;
    private int port;

    /** The groups of endpoints this server answers. */
    private static List<Endpoints> endpointGroups() {
        return Arrays.asList(
                new StartEndpoints(),
                new BrowseEndpoints(),
                new AlgoliaSearchService(),
                new ImageService(),
                new AccountEndpoints(), new AddressEndpoints(), new CardEndpoints(), new CartEndpoints(), new CheckoutEndpoints(), new OrderEndpoints(), new LoyaltyEndpoints(), new PaymentPages(),
                new CcpService(), new FacebookGraph());
    }

    public StandInServer() throws IOException {
        this(Paths.get(System.getProperty("standin.dir", DEFAULT_DIR)));
    }

    public StandInServer(Path dir) throws IOException {
        this.dir = dir;
        this.data = StoreData.load(dir.resolve(DATA_FILE));
        for (Endpoints group : endpointGroups()) {
            group.register(routes);
        }
    }

    public StoreData data() {
        return data;
    }

    public Sessions sessions() {
        return sessions;
    }

    /** State kept for the whole server (not per session). */
    public StateSlots state() {
        return state;
    }

    public int getPort() {
        return port;
    }

    /** Starts serving HTTPS on localhost; port 0 picks a free one. Returns the port. */
    public synchronized int start(int port) throws IOException {
        if (server != null) {
            throw new IllegalStateException("Already started on port " + this.port);
        }
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        hostsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), HOSTS_PORT), 0);
        executor = Executors.newFixedThreadPool(8, runnable -> {
            Thread thread = new Thread(runnable, "standin-server");
            thread.setDaemon(true);
            return thread;
        });
        for (HttpsServer each : Arrays.asList(server, hostsServer)) {
            each.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            each.createContext("/", this::handle);
            each.setExecutor(executor);
            each.start();
        }
        this.port = server.getAddress().getPort();
        return this.port;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            hostsServer.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /**
     * The TLS context with the stand-in's key. Under Robolectric, Conscrypt is installed as the
     * first security provider at some point of the test run; the JDK's own TLS engine then breaks
     * (its curve tables and key agreement look the algorithms up and get Conscrypt's), so the
     * server takes Conscrypt's TLS too whenever Conscrypt is on the class path.
     */
    private SSLContext sslContext() throws IOException {
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(dir.resolve(KEY_STORE))) {
                keyStore.load(in, STORE_PASSWORD.toCharArray());
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, STORE_PASSWORD.toCharArray());
            Provider conscrypt = conscrypt();
            SSLContext context = conscrypt != null ? SSLContext.getInstance("TLS", conscrypt) : SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException("Cannot set up TLS", e);
        }
    }

    private static Provider conscrypt() {
        Provider installed = Security.getProvider("Conscrypt");
        if (installed != null) {
            return installed;
        }
        try {
            return (Provider) Class.forName("org.conscrypt.Conscrypt").getMethod("newProvider").invoke(null);
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange, this);
        String path = request.path();
        Reply reply;
        try {
            reply = dispatch(request, path);
        } catch (MapiError e) {
            reply = Reply.json(e.getStatus(), e.toJson(path));
        } catch (Exception e) {
            e.printStackTrace();
            MapiError error = new MapiError(500, MapiError.SOMETHING_DID_NOT_WORK, "The stand-in server failed: " + e);
            reply = Reply.json(500, error.toJson(path));
        }
        if (request.hasNewSession()) {
            reply.header(Request.SESSION_HEADER, request.session().getId());
        }
        if (Boolean.getBoolean("standin.verbose")) {
            System.out.println(request.method() + " " + exchange.getRequestURI() + " -> " + reply.status);
        }
        if (reply.contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        }
        reply.headers.forEach((name, value) -> exchange.getResponseHeaders().set(name, value));
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
        exchange.close();
    }

    private Reply dispatch(Request request, String path) throws Exception {
        if (path.startsWith(Routes.API_PREFIX)) {
            String endpoint = path.substring(Routes.API_PREFIX.length());
            while (endpoint.endsWith("/")) {
                endpoint = endpoint.substring(0, endpoint.length() - 1);
            }
            Handler handler = routes.mapiHandler(request.method(), endpoint);
            if (handler == null) {
                if (routes.hasEndpoint(endpoint)) {
                    throw new MapiError(405, MapiError.SOMETHING_DID_NOT_WORK, request.method() + " is not allowed on " + endpoint);
                }
                throw MapiError.notFound("No such endpoint: " + endpoint);
            }
            // One store per server: a call for another site (F-SiteID, from the store token) is refused.
            String siteId = request.header("F-SiteID");
            if (siteId != null && !siteId.isEmpty() && !siteId.equals(Integer.toString(data.site.siteId))) {
                throw MapiError.badRequest("This server serves site " + data.site.siteId + ", not " + siteId)
                        .field("F-SiteID", "unknown site");
            }
            try {
                return handler.handle(request);
            } finally {
                // Every store call belongs to a session: one without a known session gets a new one.
                request.session();
            }
        }
        Handler handler = routes.mountHandler(path);
        if (handler == null) {
            throw MapiError.notFound("Nothing is served at " + path);
        }
        return handler.handle(request);
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("standin.port", DEFAULT_PORT);
        StandInServer server = new StandInServer();
        int actual = server.start(port);
        System.out.println("Stand-in store server on https://localhost:" + actual + "/v1/api/ (site "
                + server.data().site.siteId + "); Ctrl-C stops it.");
        Thread.currentThread().join();
    }
}
