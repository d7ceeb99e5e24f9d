/*
 * Stand-in server (not Facebook): the one Graph API call the app's Facebook sign-in makes after the
 * SDK's login, GET <version>/me?fields=...&access_token=..., answered for the Facebook users a test
 * registers here (Facebook's servers can't be had). Every other Graph call the SDK makes (app
 * settings, app events) gets a Graph error, as for an unknown app.
 *
 * How the SDK gets here: it builds its Graph URLs as "https://graph." + FacebookSdk's domain; a test
 * sets the domain to "facebook@localhost:<port>/facebook", so every Graph request lands under
 * /facebook/ on this server, e.g. https://graph.facebook@localhost:8443/facebook/v3.2/me?fields=id,email.
 */
package com.dalbenex.standin;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FacebookGraph implements Endpoints {
    /** Where on this server the Graph API is served. */
    public static final String PATH = "/facebook/";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A Facebook account as the Graph API gives it. */
    static class User {
        final String id;
        final String email;
        final String firstName;
        final String lastName;

        User(String id, String email, String firstName, String lastName) {
            this.id = id;
            this.email = email;
            this.firstName = firstName;
            this.lastName = lastName;
        }
    }

    /** The registered users by their access tokens. */
    static class Users {
        final Map<String, User> byToken = new ConcurrentHashMap<>();
    }

    @Override
    public void register(Routes routes) {
        routes.mount(PATH, this::graph);
    }

    /** Registers a Facebook user; gives the access token Facebook's login would hand the app for it. */
    public static String addUser(StandInServer server, String id, String email, String firstName, String lastName) {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        StringBuilder token = new StringBuilder("EAA");
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        users(server).byToken.put(token.toString(), new User(id, email, firstName, lastName));
        return token.toString();
    }

    private static Users users(StandInServer server) {
        return server.state().slot(Users.class, Users::new);
    }

    Reply graph(Request request) {
        String path = request.path().substring(PATH.length());
        // The path is <version>/<node>: only the "me" node is known here.
        if (!"me".equals(path.substring(path.indexOf('/') + 1))) {
            return error(400, 803, "Unknown path components: /" + path);
        }
        String token = request.query("access_token");
        User user = token == null ? null : users(request.server()).byToken.get(token);
        if (user == null) {
            return error(400, 190, "Invalid OAuth access token.");
        }
        String fields = request.query("fields");
        JsonObject me = new JsonObject();
        for (String field : (fields == null ? "id,name" : fields).split(",")) {
            switch (field.trim()) {
                case "id":
                    me.addProperty("id", user.id);
                    break;
                case "email":
                    me.addProperty("email", user.email);
                    break;
                case "first_name":
                    me.addProperty("first_name", user.firstName);
                    break;
                case "last_name":
                    me.addProperty("last_name", user.lastName);
                    break;
                case "name":
                    me.addProperty("name", user.firstName + " " + user.lastName);
                    break;
                default:
                    break;
            }
        }
        return Reply.json(me);
    }

    private static Reply error(int status, int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        error.addProperty("type", "OAuthException");
        error.addProperty("code", code);
        JsonObject body = new JsonObject();
        body.add("error", error);
        return Reply.json(status, body);
    }
}
