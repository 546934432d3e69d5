/*
 * One schedule entry: a time string plus its program lines. It is read from JSON, and extra fields
 * in the JSON are ignored.
 */
package hu.welvirel.onlineradioapplication.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class RadioProgram {
    private String time;
    private List<String> program;

}
