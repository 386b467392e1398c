/*
 * Walks from Riverton's onboarding to Forgot password and checks three outcomes of a reset
 * request. A malformed address is refused on the device and an unknown one is refused by the
 * server. A known one is answered with a dialog whose OK returns to sign-in.
 */
package com.my.city.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.my.city.app.login.ForgotPasswordActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A password reset from the sign-in screen. */
public class ForgotPasswordTest extends WithCityServer {

    @Test
    public void aResetIsSentForAKnownEmailOnly() throws Exception {
        AppSteps.openCity("Riverton");
        Host.act("tap:Next");
        Host.act("tap:Sign in");
        Host.act("tap:Forgot password?");
        assertTrue(Host.top() instanceof ForgotPasswordActivity);

        Host.act("type:Username=alex@riverton");
        Host.act("tap:Reset Password");
        // alex@riverton lacks a domain suffix and fails the app's email check before any request
        // is sent.
        assertEquals(Host.top().getString(R.string.invalid_email_address), ShadowToast.getTextOfLatestToast());
        Host.act("type:Username=nobody@riverton.example");
        Host.act("tap:Reset Password");
        // This answer comes from the server, so the test waits for the toast instead of reading it
        // at once.
        AppSteps.until(() -> "No account uses this email address.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("No account uses this email address.", ShadowToast.getTextOfLatestToast());

        Host.act("type:Username=alex@riverton.example");
        Host.act("tap:Reset Password");
        AppSteps.until(() -> Host.dialog() != null);
        assertTrue(Host.visibleTexts(Host.dialog().getWindow().getDecorView())
                .contains(Host.top().getString(R.string.forgot_password_email_send_msg)));
        Host.act("tap:OK");
        assertTrue(Host.top() instanceof com.my.city.app.login.LoginActivity);
    }
}
