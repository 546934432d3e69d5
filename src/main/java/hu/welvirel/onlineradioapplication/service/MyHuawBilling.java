/*
 * Declares an empty public class with no fields or methods.
 */
package hu.welvirel.onlineradioapplication.service;

public class MyHuawBilling {
}
