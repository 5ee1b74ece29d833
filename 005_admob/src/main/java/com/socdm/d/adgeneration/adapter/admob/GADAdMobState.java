/*
 * Holds a mutable IDLE, LOADING or LOADED value with a setter and one query per value; nothing
 * enforces the order of changes.
 */
package com.socdm.d.adgeneration.adapter.admob;

public class GADAdMobState {

    public enum State {
        IDLE,
        LOADING,
        LOADED
    }

    public State state = State.IDLE;

    public void change(State state) {
        this.state = state;
    }

    public boolean isIdle() {
        return this.state == State.IDLE;
    }

    public boolean isLoading() {
        return this.state == State.LOADING;
    }

    public boolean isLoaded() {
        return this.state == State.LOADED;
    }
}
