/*
 * No getResult, isComplete or addOnCompleteListener here, unlike Play services' Task.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play services' Task: the outcome of an asynchronous call. The stand-in doing the
 * call completes it with setResult or setException, from any thread; each listener is called
 * once, on the main thread, when the task is complete (at once if it already is).
 */
public class Task<TResult> {
    private final List<OnSuccessListener<? super TResult>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        synchronized (this) {
            successListeners.add(listener);
        }
        dispatchIfComplete();
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        synchronized (this) {
            failureListeners.add(listener);
        }
        dispatchIfComplete();
        return this;
    }

    /**
     * Public here; Play services completes a Task through a TaskCompletionSource, whose setResult
     * throws if the task is already complete, while a second call here replaces the outcome.
     */
    public void setResult(TResult result) {
        synchronized (this) {
            this.result = result;
            complete = true;
        }
        dispatchIfComplete();
    }

    public void setException(Exception exception) {
        synchronized (this) {
            this.exception = exception;
            complete = true;
        }
        dispatchIfComplete();
    }

    private void dispatchIfComplete() {
        synchronized (this) {
            if (!complete) {
                return;
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                dispatch();
            }
        });
    }

    private void dispatch() {
        List<OnSuccessListener<? super TResult>> successes;
        List<OnFailureListener> failures;
        synchronized (this) {
            successes = new ArrayList<>(successListeners);
            failures = new ArrayList<>(failureListeners);
            successListeners.clear();
            failureListeners.clear();
        }
        if (exception == null) {
            for (OnSuccessListener<? super TResult> listener : successes) {
                listener.onSuccess(result);
            }
        } else {
            for (OnFailureListener listener : failures) {
                listener.onFailure(exception);
            }
        }
    }
}
