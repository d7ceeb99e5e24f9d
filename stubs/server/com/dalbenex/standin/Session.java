/*
 * Stand-in server (not the real store API): one store session, named by the F-Session header.
 * Everything a shopper does (signing in, the cart, checkout) belongs to the session.
 */
package com.dalbenex.standin;

public class Session extends StateSlots {
    private final String id;
    private final long createdAt = System.currentTimeMillis();
    private volatile String username;

    Session(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    /** The signed-in account's user name, or null for an anonymous session. */
    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
