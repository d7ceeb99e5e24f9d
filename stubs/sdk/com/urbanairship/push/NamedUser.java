/*
 * Stand-in for Urban Airship 9.x's named user (urbanairship-core, not served). The id is kept on
 * the device; there is no Airship server to associate it with.
 */
package com.urbanairship.push;

public class NamedUser {

    private String id;

    public synchronized void setId(String id) {
        this.id = id;
    }

    public synchronized String getId() {
        return id;
    }
}
