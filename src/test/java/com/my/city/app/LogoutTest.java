/*
 * Signs in, confirms the server accepts the session, logs out from the side menu, and checks the
 * same session id is refused afterwards.
 */
package com.my.city.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.my.city.app.login.LoginActivity;
import com.my.city.app.utils.AppPreference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Logging out from the side menu ends the session on the server. */
public class LogoutTest extends WithCityServer {

    @Test
    public void afterLogoutTheOldSessionIsRefused() throws Exception {
        AppSteps.signIn("alex@riverton.example", "river123");
        AppPreference preference = AppPreference.getInstance(RuntimeEnvironment.getApplication());
        String session = preference.getSessionId();
        // A response_code of "1" with the live session is the baseline, so the later "0" can only
        // come from the logout.
        assertEquals("1", AppSteps.ask("inc_get_accounts_user", "session_key", session).get("response_code").getAsString());

        Host.act("menu");
        Host.act("tap:Logout");
        AppSteps.until(() -> Host.top() instanceof LoginActivity);
        assertTrue(Host.top() instanceof LoginActivity);
        assertFalse(preference.isUserLogin());
        // Reuses the session id saved before logout; the server now answers "0" for it.
        assertEquals("0", AppSteps.ask("inc_get_accounts_user", "session_key", session).get("response_code").getAsString());
    }
}
