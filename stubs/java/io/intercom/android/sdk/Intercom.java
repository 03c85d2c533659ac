// Stand-in for the Intercom help-desk SDK (no registry here serves a version with these calls):
// it keeps the registered user and has no conversations to show.
package io.intercom.android.sdk;

import android.util.Log;

import io.intercom.android.sdk.identity.Registration;

public class Intercom {
    private static final Intercom CLIENT = new Intercom();
    private String userId = "";
    private int conversationListsShown;

    public static Intercom client() {
        return CLIENT;
    }

    public void registerIdentifiedUser(Registration registration) {
        userId = registration.getUserId();
    }

    public void handlePushMessage() {
    }

    public void displayConversationsList() {
        conversationListsShown++;
        Log.i("Intercom", "no conversations for user " + userId);
    }

    public String getUserId() {
        return userId;
    }

    public int getConversationListsShown() {
        return conversationListsShown;
    }
}
