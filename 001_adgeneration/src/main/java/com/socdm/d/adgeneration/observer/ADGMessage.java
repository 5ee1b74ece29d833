/*
 * Mutable pair of a string type and an untyped payload, passed from a subject to its observers
 * through onMessage.
 */
package com.socdm.d.adgeneration.observer;

public class ADGMessage {
    private String type;
    private Object message;

    public ADGMessage(String type, Object message) {
        setType(type);
        this.message = message;
    }


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Object getMessage() {
        return message;
    }

    public void setMessage(Object message) {
        this.message = message;
    }
}
