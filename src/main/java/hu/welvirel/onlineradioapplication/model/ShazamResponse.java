/*
 * Jackson-bound wrapper for a recognition response that holds an integer status and a ShazamData
 * payload, skipping unknown JSON fields.
 */
package hu.welvirel.onlineradioapplication.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.ToString;

@JsonIgnoreProperties(ignoreUnknown = true)
@Data
@ToString
public class ShazamResponse {

    private int status;
    private ShazamData data;
}
