package hu.welvirel.onlineradioapplication.model;

import java.util.Set;

import lombok.Data;

/**
 * The sign-in request sent to the server's auth call; NetworkManager.authenticate turns each field
 * into an info[...] form field.
 */
@Data
public class AuthBody {
    private String email;
    private String first_name;
    private String last_name;
    private String provider;
    private String source;
    private String token;
    private String oauthTokenSecret;
    private String uuid;
    private SubInfo subInfo;
    private Set<String> fav;
    /**
     * Unset, these primitives default to false and 0, so unlike the object fields above they are
     * never null.
     */
    private boolean favSelected;
    private int order;
    private boolean squality_on;
}
