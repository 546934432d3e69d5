/*
 * Pair of two string ids, set in the constructor and changeable through setters.
 */
package hu.welvirel.onlineradioapplication.model;

public class RadioStreamPair {

    /**
     * The fields are package-private, so code in this package can read them without the getters.
     */
    String rsId;
    String rsUId;

    public RadioStreamPair(String rsId, String rsUId) {
        this.rsId = rsId;
        this.rsUId = rsUId;
    }

    public String getRsId() {
        return rsId;
    }

    public void setRsId(String rsId) {
        this.rsId = rsId;
    }

    public String getRsUId() {
        return rsUId;
    }

    public void setRsUId(String rsUId) {
        this.rsUId = rsUId;
    }
}
