package com.socdm.d.adgeneration.utils;

public interface AsyncTaskListener<T> {
    /**
     * The task's result. Callers that use this interface raw receive it as Object and cast it to
     * the type they expect.
     */
    void onSuccess(T result);
    void onError(Exception e);
}
