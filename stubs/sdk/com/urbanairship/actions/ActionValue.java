/*
 * Stand-in for Urban Airship 9.x's action value (urbanairship-core, not served).
 */
package com.urbanairship.actions;

public class ActionValue {

    private final Object value;

    public ActionValue(Object value) {
        this.value = value;
    }

    /**
     * @return the value when it is a string, else null
     */
    public String getString() {
        return value instanceof String ? (String) value : null;
    }
}
