package hu.welvirel.onlineradioapplication.model;

import lombok.Data;

/**
 * The stored subscription state (Gson JSON in the "settings" preferences) that is also sent to
 * the server as info[subcription]. A new instance means no active subscription.
 */
@Data
public class SubInfo {
    /**
     * Boxed, with a false default, so a new instance reads as no active subscription.
     */
    private Boolean status = false;
    private String subType;
    private String startDate;
    private String purchase_token;
    /**
     * Epoch milliseconds of the last store check.
     */
    private long lastRefresh;
}
