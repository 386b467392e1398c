/*
 * Changes notification settings from the profile screens for two accounts. Each change is checked
 * on the server with inc_get_notification_info and again in its switch when the screen reopens.
 * RV-1002-00 stores an email bill reminder under notifications. RV-1001-00, the smart-meter
 * account, goes through an extra Continue step and stores email and leak alerts under
 * tsm_notifications.
 */
package com.my.city.app;

import static org.junit.Assert.assertTrue;

import android.widget.Switch;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The billing notification settings of an account, and of a smart-meter account (the module's licence set by the test). */
public class BillingNotificationsTest extends WithCityServer {

    private static JsonObject settings(String number) throws Exception {
        return AppSteps.ask("inc_get_notification_info", "session_key", AppSteps.session(), "account_number", number)
                .getAsJsonObject("response_data");
    }

    /**
     * Reads a switch on the screen in front. It fails if the id is absent there or is not a
     * Switch.
     */
    private static boolean checked(int id) {
        return ((Switch) Host.top().findViewById(id)).isChecked();
    }

    @Test
    public void savedRemindersAndAlertsComeBack() throws Exception {
        AppSteps.signInWithUtilityBilling("alex@riverton.example", "river123");
        Host.act("tap:Profile");
        Host.act("tap:2 Utility Accounts");
        Host.act("tap:Account #RV-1002-00\n480 Mill Road Riverton Oh 45204");
        Host.act("tap:Notification preferences");
        Host.act("tap:Email me bill reminders");
        Host.act("tap:Save");
        AppSteps.until(() -> "Notification settings updated.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(settings("RV-1002-00").getAsJsonObject("notifications").get("EnableBillReminders").getAsBoolean());
        Host.act("tap:Notification preferences");
        assertTrue(checked(R.id.sw_emailReminders));

        // Two backs return to the list of utility accounts.
        Host.act("back");
        Host.act("back");
        Host.act("tap:Account #RV-1001-00\n12 Elm Street Riverton Oh 45202");
        Host.act("tap:Notification preferences");
        Host.act("tap:Continue");
        Host.act("tap:Email");
        Host.act("tap:Leak alerts");
        Host.act("tap:Save");
        // Waits on the server's stored value instead of a toast; the checked exception is rethrown
        // because the condition cannot throw one.
        AppSteps.until(() -> {
            try {
                return settings("RV-1001-00").getAsJsonObject("tsm_notifications").get("EnableLeakAlert").getAsBoolean();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertTrue(settings("RV-1001-00").getAsJsonObject("tsm_notifications").get("EnableEmail").getAsBoolean());
        Host.act("tap:Notification preferences");
        Host.act("tap:Continue");
        // The preferences are reopened, so this switch reflects the saved value as loaded back,
        // not the earlier tap.
        assertTrue(checked(R.id.sw_leakAlerts));
    }
}
