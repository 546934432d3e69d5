/*
 * Holds a string-keyed map of arbitrary values, with Lombok-generated accessors.
 */
package hu.welvirel.onlineradioapplication.model;

import java.util.Map;

import lombok.Data;

@Data
public class DictionaryData {
    private Map<String, Object> dictionary;
}
