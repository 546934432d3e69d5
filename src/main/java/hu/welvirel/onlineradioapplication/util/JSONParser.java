/*
 * Jackson ObjectMapper whose readValue and writeValueAsString overloads never throw. On a failure
 * they log it and return null, so callers must null-check the result.
 */
package hu.welvirel.onlineradioapplication.util;

import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JSONParser extends ObjectMapper {

    private static final String JSON_PARSER = "JSONPARSER";

    @Override
    public <T> T readValue(final String content,
                           final Class<T> valueType) {
        T parsedObject;
        try {
            // Enabled on every read. An empty JSON array where an object is expected then maps to
            // null instead of failing.
            this.enable(DeserializationFeature.ACCEPT_EMPTY_ARRAY_AS_NULL_OBJECT);
            parsedObject = super.readValue(content, valueType);
        } catch (Exception e) {
            parsedObject = null;
            Log.e(JSON_PARSER, "Parsing error", e);
        }
        return parsedObject;
    }

    @Override
    public String writeValueAsString(final Object value) {
        String parsedObject;
        try {
            parsedObject = super.writeValueAsString(value);
        } catch (Exception e) {
            parsedObject = null;
            Log.e(JSON_PARSER, "JSON write error", e);
        }
        return parsedObject;
    }
}
