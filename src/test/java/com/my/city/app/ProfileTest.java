/*
 * Signs in to Riverton accounts and edits the profile through its screens, then reads the account
 * back from the sign-in service with user_login. The first test changes the name and phone and
 * checks both the screen and the stored record. The second checks that a password change is
 * refused with a wrong current password and that the old password stops working once the change
 * goes through.
 */
package com.my.city.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The signed-in user's profile, edited on the app's screens and kept by the sign-in service. */
public class ProfileTest extends WithCityServer {

    @Test
    public void anEditedProfileIsSavedAndShownAgain() throws Exception {
        AppSteps.signIn("alex@riverton.example", "river123");
        Host.act("tap:Profile");
        assertTrue(Host.visibleTexts(Host.top()).contains("Alex Rivers"));
        Host.act("tap:Edit profile");
        Host.act("type:First name=Alexandra");
        Host.act("type:Phone=5550209999");
        Host.act("tap:Save");
        // until waits for the saved name to appear before the checks below run.
        AppSteps.until(() -> Host.visibleTexts(Host.top()).contains("Alexandra Rivers"));

        assertTrue(Host.visibleTexts(Host.top()).contains("Alexandra Rivers"));
        // The phone is typed as plain digits and both shown and stored formatted, so 5550209999
        // becomes (555) 020-9999.
        assertTrue(Host.visibleTexts(Host.top()).contains("(555) 020-9999"));
        JsonObject user = AppSteps.ask("user_login", "city_id", RIVERTON, "username", "alex@riverton.example",
                "password", "river123").getAsJsonObject("user_data");
        assertEquals("Alexandra", user.get("first_name").getAsString());
        assertEquals("(555) 020-9999", user.get("phone").getAsString());
    }

    @Test
    public void aPasswordChangeNeedsTheCurrentPassword() throws Exception {
        AppSteps.signIn("jordan@riverton.example", "banks456");
        Host.act("tap:Profile");
        Host.act("tap:Reset password");
        Host.act("type:Current password=nope");
        Host.act("type:New password=banks789");
        Host.act("type:Confirm password=banks789");
        Host.act("tap:Save");
        // The wait is for any toast, and the assert below then checks its text.
        AppSteps.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The current password is incorrect.", ShadowToast.getTextOfLatestToast());

        // Only the current password is retyped; the new and confirm fields still hold banks789.
        Host.act("type:Current password=banks456");
        Host.act("tap:Save");
        AppSteps.until(() -> "Your password has been changed.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Your password has been changed.", ShadowToast.getTextOfLatestToast());
        // After the change, the old password returns response_code 0 and the new one returns 1.
        assertEquals("0", AppSteps.ask("user_login", "city_id", RIVERTON, "username", "jordan@riverton.example",
                "password", "banks456").get("response_code").getAsString());
        assertEquals("1", AppSteps.ask("user_login", "city_id", RIVERTON, "username", "jordan@riverton.example",
                "password", "banks789").get("response_code").getAsString());
    }
}
