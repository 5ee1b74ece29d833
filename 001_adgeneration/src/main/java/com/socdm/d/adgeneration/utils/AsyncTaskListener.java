package com.socdm.d.adgeneration.utils;

public interface AsyncTaskListener {
    /**
     * The result arrives as Object; callers cast it to the type they expect.
     */
    void onSuccess(Object result);
    void onError(Exception e);
}
