/*
 * Stand-in server (not the real store API): the live sessions, by id.
 */
package com.dalbenex.standin;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Sessions {
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    public Session create() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder id = new StringBuilder();
        for (byte b : bytes) {
            id.append(String.format("%02x", b));
        }
        Session session = new Session(id.toString());
        sessions.put(session.getId(), session);
        return session;
    }

    /** The session with that id, or null when there is none (never issued, or blank). */
    public Session find(String id) {
        return id == null || id.isEmpty() ? null : sessions.get(id);
    }
}
