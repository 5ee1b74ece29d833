/*
 * Abstract observer base; the name argument is accepted but not kept.
 */
package com.socdm.d.adgeneration.observer;

public abstract class ADGRecipient implements Observer {

    public ADGRecipient(String name) {
    }
}
