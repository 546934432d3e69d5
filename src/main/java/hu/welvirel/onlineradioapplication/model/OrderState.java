/*
 * Five sort orders, each bound to a dictionary key; toString looks that key up through the
 * NetworkManager_ singleton on every call, so it needs RadioApplication's app context to be
 * available.
 */
package hu.welvirel.onlineradioapplication.model;

import hu.welvirel.onlineradioapplication.RadioApplication;
import hu.welvirel.onlineradioapplication.manager.NetworkManager_;

public enum OrderState {
    DEFAULT("app-order_default"),
    LETTER_ASC("app-order_letter_asc"),
    LETTER_DESC("app-order_letter_desc"),
    POP_ASC("app-order_pop_asc"),
    POP_DESC("app-order_pop_desc");

    private final String text;

    OrderState(String text){
        this.text = text;
    }

    @Override
    public String toString() {
        return NetworkManager_.getInstance_(RadioApplication.getAppContext()).getLocalized(text);
    }
}
