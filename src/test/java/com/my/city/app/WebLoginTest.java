/*
 * Checks the web login of Cedar Bay: the app opens WebLoginActivity, and the test drives the page
 * with Host "web:" steps. signInOnTheWebPage first submits a wrong password to see the login
 * refused, then signs in and waits for MainActivity. The tests then compare the app's stored
 * preferences with what the server answers to direct requests: one checks that the web session
 * works on the server, the other that deleting the account on the page signs the user out and
 * removes the account.
 */
package com.my.city.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.my.city.app.login.LoginActivity;
import com.my.city.app.utils.AppPreference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The web login of a city with login type "1" through the page its server serves, and the account page. */
public class WebLoginTest extends WithCityServer {

    /**
     * Cedar Bay's city id, used both to license a module and in a direct login request.
     */
    private static final String CEDAR_BAY = "5d7e2b9a14c3f680";

    private static AppPreference preference() {
        return AppPreference.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Cedar Bay from the launcher, past onboarding, signed in on the web page (after a wrong password). */
    private static void signInOnTheWebPage(String email, String password) throws Exception {
        AppSteps.openCity("Cedar Bay");
        Host.act("tap:Next");
        Host.act("tap:Sign in");
        assertTrue(Host.top() instanceof WebLoginActivity);
        Host.act("web:Sign in|email=" + email + "|password=wrong");
        // A wrong password keeps the page open and stores no login.
        assertTrue(Host.top() instanceof WebLoginActivity);
        assertFalse(preference().isUserLogin());
        Host.act("web:Sign in|email=" + email + "|password=" + password);
        // The app switches to MainActivity only after the page's answer has been handled, so the
        // step waits for it.
        AppSteps.until(() -> Host.top() instanceof MainActivity);
    }

    @Test
    public void signingInOnTheServedPageCreatesASession() throws Exception {
        signInOnTheWebPage("casey@cedarbay.example", "cedar123");
        assertTrue(Host.top() instanceof MainActivity);
        assertTrue(preference().isUserLogin());
        assertEquals("Casey", preference().getUserData().getFirstName());
        String session = preference().getWebLoginSession();
        // Utility billing is licensed only after sign-in; the session the web page produced must
        // then be accepted by the server's account request.
        licenseUtilityBilling(CEDAR_BAY);
        assertEquals("1", AppSteps.ask("inc_get_accounts_user", "session_key", session).get("response_code").getAsString());
        assertEquals("CB-3001-00", AppSteps.ask("inc_get_accounts_user", "session_key", session)
                .getAsJsonObject("response_data").getAsJsonArray("ub_accounts").get(0).getAsJsonObject()
                .get("AccountNumber").getAsString());
    }

    @Test
    public void deletingTheAccountOnTheWebPageSignsOut() throws Exception {
        signInOnTheWebPage("morgan@cedarbay.example", "tide789");
        Host.act("tap:Profile");
        Host.act("tap:Delete account");
        assertTrue(Host.top() instanceof WebLoginActivity);
        Host.act("web:Delete my account");
        // Waits for both conditions together, since the main screen can be in front before the
        // login flag is cleared.
        AppSteps.until(() -> Host.top() instanceof MainActivity && !preference().isUserLogin());
        assertTrue(Host.top() instanceof MainActivity);
        assertFalse(preference().isUserLogin());
        // Logging in again with the same credentials answers "0", so the account is gone from the
        // server, not only signed out in the app.
        assertEquals("0", AppSteps.ask("user_login", "city_id", CEDAR_BAY, "username", "morgan@cedarbay.example",
                "password", "tide789").get("response_code").getAsString());
        assertFalse(Host.top() instanceof LoginActivity);
    }
}
