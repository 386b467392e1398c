/*
 * Checks the details popup that Report an Issue opens for a city whose login type requires the
 * user's details. Missing fields are refused with toasts and the dialog stays. Complete details
 * are saved to AppPreference and close it.
 */
package com.my.city.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.my.city.app.utils.AppPreference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The contact popup of a city with login type "0", which requires the user's details. */
public class ContactPopupTest extends WithCityServer {

    @Test
    public void thePopupRefusesMissingDetailsAndSavesTheContact() throws Exception {
        AppPreference preference = AppPreference.getInstance(RuntimeEnvironment.getApplication());
        AppSteps.openCity("Maple Falls");
        Host.act("menu");
        Host.act("tap:Report an Issue");
        assertNotNull(Host.dialog());

        Host.act("type:First name=Ann");
        Host.act("tap:Submit");
        // With only a first name given, Submit names the first missing field, the last name.
        assertEquals(Host.top().getString(R.string.please_enter_last_name), ShadowToast.getTextOfLatestToast());
        Host.act("tap:Cancel");
        // Cancel is refused too while fields are empty: the popup stays and nothing is saved.
        assertEquals(Host.top().getString(R.string.all_fields_required), ShadowToast.getTextOfLatestToast());
        assertNotNull(Host.dialog());
        assertFalse(preference.hasUserInfoForDefaultLoginType());

        Host.act("type:Last name=Lake");
        Host.act("type:Email=ann.lake@example.com");
        Host.act("tap:Submit");
        assertNull(Host.dialog());
        assertTrue(preference.hasUserInfoForDefaultLoginType());
        assertEquals("Lake", preference.getUserData().getLastName());
        assertEquals("ann.lake@example.com", preference.getUserData().getEmail());
        // The saved contact now counts as a login for the first city in MainActivity.cityInfo.
        assertTrue(preference.checkUserLogin(MainActivity.cityInfo.get(0)));
    }
}
