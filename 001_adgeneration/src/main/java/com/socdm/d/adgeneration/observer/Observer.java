/*
 * Callback through which a subject delivers each message it sends.
 */
package com.socdm.d.adgeneration.observer;

public interface Observer {
    void onMessage(ADGMessage message);
}
