package hu.welvirel.onlineradioapplication.util;

/**
 * A simple callback that provides 2 parameters.
 * @param <T> type of the first parameter
 * @param <J> type of the second parameter
 */
@FunctionalInterface
public interface Callback2<T, J> {
    /**
     * Receives both values delivered by the caller.
     */
    void handle(final T t, final J j);
}
