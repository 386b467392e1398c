package com.my.city.app;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.my.city.app.login.LoginActivity;
import com.my.city.app.login.OnboardActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The first open of a city with a sign-in shows its onboarding pages, once. */
public class OnboardingTest extends WithCityServer {

    @Test
    public void onboardingLeadsToSignInOrSkipsToTheDashboardAndIsNotShownAgain() throws Exception {
        // Riverton has a sign-in, so its first open shows onboarding.
        assertTrue(AppSteps.openCity("Riverton") instanceof OnboardActivity);
        Host.act("tap:Next");
        Host.act("tap:Sign in");
        assertTrue(Host.top() instanceof LoginActivity);
        Host.act("tap:Continue as guest");
        assertTrue(Host.top() instanceof MainActivity);

        // The next start of the app, with the city kept: its sign-in at start, no onboarding.
        Host.newProcess();
        // The launch intent is started as the launcher would, and FLAG_ACTIVITY_NEW_TASK is needed
        // for a start outside an activity.
        Host.start(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        Host.settle(2000);
        // The message names the top activity when the check fails.
        assertTrue(String.valueOf(Host.top()), Host.top() instanceof LoginActivity);
    }
}
