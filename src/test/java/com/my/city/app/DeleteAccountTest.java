/*
 * Signs in with a native account and deletes it from the profile, after first backing out of the
 * confirmation. It then checks that the same email and password are refused on the sign-in screen.
 */
package com.my.city.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.my.city.app.login.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Deleting the account of a native sign-in from the profile. */
public class DeleteAccountTest extends WithCityServer {

    @Test
    public void aDeletedAccountCanNoLongerSignIn() throws Exception {
        AppSteps.signIn("jordan@riverton.example", "banks456");
        Host.act("tap:Profile");
        Host.act("tap:Delete account");
        // Cancelling the confirmation leaves the user on the main screen.
        Host.act("tap:Cancel");
        assertTrue(Host.top() instanceof MainActivity);
        Host.act("tap:Delete account");
        // The second tap on the same text hits the confirmation's own Delete account button.
        Host.act("tap:Delete account");
        AppSteps.until(() -> Host.top() instanceof LoginActivity);

        assertTrue(Host.top() instanceof LoginActivity);
        AppSteps.signInHere("jordan@riverton.example", "banks456");
        assertEquals("The email address or password is incorrect.", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.top() instanceof LoginActivity);
    }
}
