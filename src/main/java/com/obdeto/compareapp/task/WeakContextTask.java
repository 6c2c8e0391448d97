/*
 * Base for background AsyncTasks that hold their Context only weakly, so a running task does not
 * keep a closed screen alive, and that report back through a ResultListener.
 */
package com.obdeto.compareapp.task;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class WeakContextTask extends AsyncTask<Void, Void, Boolean> {
    protected ResultListener listener;
    protected WeakReference<Context> contextRef;

    public WeakContextTask(Context context) {
        contextRef = new WeakReference<>(context);
    }


    protected Context getContext() {
        return contextRef.get();
    }

    public WeakContextTask setResultListener(ResultListener listener) {
        this.listener = listener;
        return this;
    }


    /**
     * On failure, returns false and calls onError(-1) only when withError is set and a listener
     * exists. On success, returns true only if the context has not been collected.
     */
    protected boolean validateContext(boolean success, boolean withError) {
        if (!success) {
            if (withError && (listener != null)) listener.onError(-1);
            return false;
        }
        return contextRef.get() != null;

    }



    public interface ResultListener<T> {

        void onResults(ArrayList<T> items);

        void onResult(T model);

        void onError(int resultCode);
    }

}
