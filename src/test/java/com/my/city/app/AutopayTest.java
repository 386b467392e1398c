/*
 * Signs in with utility billing and enrols account RV-1001-00 in autopay through the screens. It
 * then reads the stored plan back with inc_get_autopay_information, checking payment day 15 and
 * method pm-rv-2. After cancelling, it waits until the server returns an empty object for the
 * account.
 */
package com.my.city.app;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Enrolling an account in autopay, and cancelling it (the module's licence set by the test). */
public class AutopayTest extends WithCityServer {

    private static JsonObject autopay(String number) throws Exception {
        return AppSteps.ask("inc_get_autopay_information", "session_key", AppSteps.session(), "accountIdentifier", number)
                .getAsJsonObject("response_data");
    }

    @Test
    public void enrolThenCancel() throws Exception {
        AppSteps.signInWithUtilityBilling("alex@riverton.example", "river123");
        Host.act("tap:Utility Billing");
        Host.act("tap:Autopay");
        Host.act("tap:Enroll in AutoPay");
        // Tapping Enroll before a method and day are chosen must only show the selection toast.
        assertEquals(Host.top().getString(R.string.ub_please_select_card_and_payment_day), ShadowToast.getTextOfLatestToast());
        Host.act("tap:Checking ending 6789 River Savings Bank");
        Host.act("tap:15");
        Host.act("tap:Enroll in AutoPay");
        AppSteps.until(() -> "Enrolled in AutoPay successfully.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(15, autopay("RV-1001-00").get("paymentDay").getAsInt());
        assertEquals("pm-rv-2", autopay("RV-1001-00").get("sourceId").getAsString());

        Host.act("tap:Autopay");
        Host.act("tap:Cancel AutoPay");
        Host.act("tap:CANCEL AUTOPAY");
        // The wait polls the server instead of a screen, so it ends only once the cancellation is
        // stored.
        AppSteps.until(() -> autopayCancelled());
        assertEquals(0, autopay("RV-1001-00").size());
    }

    /**
     * Rethrows unchecked because a BooleanSupplier cannot throw a checked exception.
     */
    private static boolean autopayCancelled() {
        try {
            return autopay("RV-1001-00").size() == 0;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
