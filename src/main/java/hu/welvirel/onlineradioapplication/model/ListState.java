/*
 * Three list states, ORDER, LIKE and SEARCH, in ordinal order.
 */
package hu.welvirel.onlineradioapplication.model;

public enum ListState {
    ORDER, LIKE, SEARCH
}
