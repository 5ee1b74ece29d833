/*
 * Contract for a source that adds and removes observers and sends them messages.
 */
package com.socdm.d.adgeneration.observer;

public interface Subject {
    void addObserver(Observer observer);
    void deleteObserver(Observer observer);

    void sendMessage(ADGMessage message);
}
