/*
 * Jackson-bound pair of a numeric type and a title; unknown JSON fields are ignored and Lombok
 * generates accessors and both constructors.
 */
package hu.welvirel.onlineradioapplication.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class ActualProgram {
    private Integer type;
    private String title;
}
