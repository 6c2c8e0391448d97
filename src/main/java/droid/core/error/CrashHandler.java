package droid.core.error;

import android.content.Context;

import droid.prefs.PreferenceStore;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Keeps the stack trace of the last crash under "stack_trace", where the feedback screen reads
 * it, then hands the crash on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Context context;
    private final Thread.UncaughtExceptionHandler previousHandler;

    public CrashHandler(Context context) {
        this.context = context;
        this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StringWriter trace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(trace));
        PreferenceStore.putString("stack_trace", trace.toString());
        if (previousHandler != null)
            previousHandler.uncaughtException(thread, throwable);
    }
}
