package hu.welvirel.onlineradioapplication.util;

/**
 * A simple callback that provides 1 parameter.
 * @param <T> type of the first parameter
 */
@FunctionalInterface
public interface Callback<T> {
    /**
     * Receives the single value delivered by the caller.
     */
    void handle(final T t);
}
