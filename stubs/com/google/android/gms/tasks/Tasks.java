// Stand-in for com.google.android.gms.tasks.Tasks (Google Play services Tasks), which no registry
// here serves. Not the real library: only the two factories the other stand-ins use.
package com.google.android.gms.tasks;

/**
 * Factories for completed tasks.
 */
public final class Tasks {

    private Tasks() { }

    /** A task that has completed with the given result. */
    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Completed<>(result, null);
    }

    /** A task that has failed with the given exception. */
    public static <TResult> Task<TResult> forException(Exception e) {
        return new Completed<>(null, e);
    }

    private static final class Completed<TResult> extends Task<TResult> {
        private final TResult result;
        private final Exception exception;

        Completed(TResult result, Exception exception) {
            this.result = result;
            this.exception = exception;
        }

        @Override
        public boolean isComplete() {
            return true;
        }

        @Override
        public boolean isSuccessful() {
            return exception == null;
        }

        @Override
        public TResult getResult() {
            if (exception != null) {
                // Plain RuntimeException here; the real Task throws RuntimeExecutionException
                // around the same cause.
                throw new RuntimeException(exception);
            }
            return result;
        }

        @Override
        public Exception getException() {
            return exception;
        }
    }
}
