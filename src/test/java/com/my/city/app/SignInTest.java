/*
 * Drives LoginActivity's sign-in and registration against Riverton's sign-in service and checks
 * both the app's stored preferences and the server. A new account must end signed in with its
 * phone formatted, and the server must accept its session and credentials. A wrong password, a
 * missing first name and an email already in use each leave the person on LoginActivity with a
 * message. A login-only item tapped while signed out must open once the person signs in.
 */
package com.my.city.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.my.city.app.login.LoginActivity;
import com.my.city.app.utils.AppPreference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Native sign-in and registration on LoginActivity against the city's sign-in service. */
public class SignInTest extends WithCityServer {

    /**
     * The app's AppPreference instance, read after each flow to see who is signed in.
     */
    private static AppPreference preference() {
        return AppPreference.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void registerThenSignIn() throws Exception {
        AppSteps.openCity("Riverton");
        Host.act("tap:Next");
        Host.act("tap:Sign in");
        Host.act("tap:Create an account");
        Host.act("type:First name=Sam");
        Host.act("type:Last name=Lee");
        Host.act("type:Phone number (optional)=5550107777");
        Host.act("type:Email address=sam.lee@example.com");
        Host.act("type:Password=harbor42");
        Host.act("tap:Create an account");
        AppSteps.until(() -> Host.top() instanceof MainActivity);

        assertTrue(Host.top() instanceof MainActivity);
        assertTrue(preference().isUserLogin());
        assertEquals("Sam", preference().getUserData().getFirstName());
        // The digits typed as 5550107777 are stored formatted as (555) 010-7777.
        assertEquals("(555) 010-7777", preference().getUserData().getPhoneNumber());
        // The stored session key must be accepted by the server, and the new credentials must sign
        // in directly.
        assertEquals("1", AppSteps.ask("inc_get_accounts_user", "session_key", preference().getSessionId())
                .get("response_code").getAsString());
        assertEquals("1", AppSteps.ask("user_login", "city_id", RIVERTON, "username", "sam.lee@example.com",
                "password", "harbor42").get("response_code").getAsString());
    }

    @Test
    public void aWrongPasswordAnEmailInUseAndAnEmptyNameAreRefused() throws Exception {
        Activity login = AppSteps.signIn("alex@riverton.example", "riverXXX");
        assertTrue(login instanceof LoginActivity);
        assertEquals("The email address or password is incorrect.", ShadowToast.getTextOfLatestToast());
        // A refused sign-in leaves no user signed in.
        assertTrue(!preference().isUserLogin());

        Host.act("tap:Create an account");
        Host.act("type:Last name=Rivers");
        Host.act("type:Email address=alex@riverton.example");
        Host.act("type:Password=other1");
        Host.act("tap:Create an account");
        // The empty first name is refused with the app's own string and checked at once; the
        // duplicate-email refusal below is waited for with until.
        assertEquals(login.getString(R.string.please_enter_first_name), ShadowToast.getTextOfLatestToast());
        Host.act("type:First name=Alex");
        Host.act("tap:Create an account");
        AppSteps.until(() -> "An account with this email address already exists.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("An account with this email address already exists.", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.top() instanceof LoginActivity);
    }

    @Test
    public void anItemThatNeedsSignInOpensOnceSignedIn() throws Exception {
        AppSteps.openCity("Riverton");
        Host.act("tap:Skip");
        Host.act("tap:My Reports");
        assertTrue(Host.top() instanceof LoginActivity);
        AppSteps.signInHere("alex@riverton.example", "river123");
        AppSteps.until(() -> Host.top() instanceof MainActivity);
        MainActivity main = (MainActivity) Host.top();
        // My Reports, the item tapped before signing in, is what the main screen shows afterwards.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof com.my.city.app.common.fragment.MyReports_Fr);
    }
}
