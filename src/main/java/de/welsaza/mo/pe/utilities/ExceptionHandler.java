package de.welsaza.mo.pe.utilities;

import android.content.Context;

import de.welsaza.mo.pe.db.DBAdapter;

/**
 * Default handler for exceptions that no code catches. The exception is written to the local error
 * table with code 1201, like every caught one, and then handed to the handler that was installed
 * before, so the process still ends the usual way.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Context mContext;
    private final Thread.UncaughtExceptionHandler mPreviousHandler;

    /**
     * Remembers the current default handler. When that one is itself an ExceptionHandler (the
     * handler was installed again), its own previous handler is kept instead, so each crash is
     * logged once and the chain does not grow.
     */
    public ExceptionHandler(Context context) {
        Context appContext = context.getApplicationContext();
        mContext = appContext != null ? appContext : context;
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (previous instanceof ExceptionHandler)
            previous = ((ExceptionHandler) previous).mPreviousHandler;
        mPreviousHandler = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            // addError keeps the first 100 characters, so the type comes first.
            String message = ex.getClass().getSimpleName() + ": " + ex.getMessage() + " (" + thread.getName() + ")";
            DBAdapter mDBAdapter = new DBAdapter(mContext);
            mDBAdapter.open();
            mDBAdapter.addError(message, 1201);
            mDBAdapter.close();
        } catch (Throwable t) {
        }
        if (mPreviousHandler != null)
            mPreviousHandler.uncaughtException(thread, ex);
    }
}
