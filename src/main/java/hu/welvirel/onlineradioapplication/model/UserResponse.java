/*
 * Jackson-bound response holding a boolean status and a User. Lombok generates accessors for its
 * package-private fields.
 */
package hu.welvirel.onlineradioapplication.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import hu.welvirel.onlineradioapplication.model.User.User;
import lombok.Data;
import lombok.ToString;

@JsonIgnoreProperties(ignoreUnknown = true)
@Data
@ToString
public class UserResponse {

    boolean status;
    User user;
}
