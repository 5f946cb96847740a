package org.apache.commons.lang3;

import java.io.Closeable;
import java.util.Objects;
import java.util.function.Consumer;

import org.apache.commons.lang3.function.Consumers;
import org.apache.commons.lang3.function.FailableConsumer;

import unnamed.AddSuppressedConsumer;
import unnamed.CloseQuietlyConsumer;
import unnamed.ResourceCloser;

/**
 * Offers {@link AutoCloseable} helper methods.
 *
 */
public class AutoCloseables {

    /**
     * Static methods only; no instances.
     */
    private AutoCloseables() {
        // UTILITY CLASS
    }

    /**
     * Closes the given {@link AutoCloseable} if it is non-null.
     *
     * @param autoCloseable the nullable AutoCloseable.
     * @throws Exception if a problem occurred closing the AutoCloseable.
     */
    public static void close(final AutoCloseable autoCloseable) throws Exception {
        // A null argument is a no-op rather than an error.
        if (autoCloseable == null) {
            return;
        }

        ResourceCloser.close(autoCloseable);
    }

    /**
     * Closes the given {@link AutoCloseable} if it is non-null.
     *
     * @param autoCloseable   the nullable AutoCloseable.
     * @param exceptionAction called with an Exception.
     */
    public static void close(final AutoCloseable autoCloseable, final FailableConsumer<Exception, Exception> exceptionAction) throws Exception {
        if (autoCloseable == null) {
            return;
        }

        // A close failure goes to exceptionAction, which may rethrow it.
        try {
            ResourceCloser.close(autoCloseable);
        } catch (final Exception e) {
            FailableConsumer.accept(exceptionAction, e);
        }
    }

    /**
     * Closes the given {@link AutoCloseable} if it is non-null.
     *
     * @param autoCloseable the nullable AutoCloseable.
     */
    public static void closeQuietly(final AutoCloseable autoCloseable) {
        // With no action, close failures are not reported to the caller.
        closeQuietly(autoCloseable, null);
    }

    /**
     * Closes the given {@link AutoCloseable} if it is non-null.
     *
     * @param autoCloseable   the nullable AutoCloseable.
     * @param exceptionAction called with an Exception.
     */
    public static void closeQuietly(final AutoCloseable autoCloseable, final Consumer<Exception> exceptionAction) {
        if (autoCloseable == null) {
            return;
        }

        // Close failures go to exceptionAction and are never rethrown from here.
        try {
            ResourceCloser.close(autoCloseable);
        } catch (final Exception e) {
            Consumers.accept(exceptionAction, e);
        }
    }

    /**
     * Quietly closes each {@link AutoCloseable} of the given iterable if the iterable is non-null.
     *
     * @param autoCloseables the iterable of nullable AutoCloseable instances.
     */
    public static void closeQuietly(final Iterable<AutoCloseable> autoCloseables) {
        if (autoCloseables != null) {
            // Elements are closed in iteration order. A null iterable does nothing.
            autoCloseables.forEach(new CloseQuietlyConsumer(0));
        }
    }

    /**
     * Closes the given {@link Closeable} if it is non-null suppressing the given "suppressor" instance.
     *
     * @param <T>        the returned Throwable type
     * @param closeable the nullable Closeable.
     * @param suppressor wraps or is the primary throwable.
     * @return the "suppressor" instance.
     */
    public static <T extends Throwable> T closeQuietlySuppress(final Closeable closeable, final T suppressor) {
        // This is checked before closing, so a null suppressor leaves the closeable open.
        Objects.requireNonNull(suppressor);
        closeQuietly(closeable, new AddSuppressedConsumer(suppressor));
        // Return the same instance so a caller can write throw closeQuietlySuppress(c, e).
        return suppressor;
    }

}
