/*
 * Exercises the utility billing screens against the replacement city server, going through the
 * app's own screens with AppSteps and Host and reading what each screen shows. The first two tests
 * sign in two different users and follow the accounts, usage, history and bill pages, or the
 * add-account page for a user with no linked account. The third test turns the module's licence
 * off and checks that the app and the server give the same refusal. The server is shared by the
 * class, so a licence set by one test stays in place for the tests that run after it.
 */
package com.my.city.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.my.city.app.account.UBAddAccountSelectionFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

/** The user's utility accounts with their balances, usage, history and bills (the module's licence set by the test). */
public class UtilityAccountsTest extends WithCityServer {

    @Test
    public void accountsUsageHistoryAndTheBill() throws Exception {
        AppSteps.signInWithUtilityBilling("alex@riverton.example", "river123");
        Host.act("tap:Utility Billing");
        List<String> texts = Host.visibleTexts(Host.top());
        // The list of texts is the failure message, so a failed run shows what the screen actually
        // had.
        assertTrue(texts.toString(), texts.contains("$216.75") && texts.contains("$84.20") && texts.contains("RV-1001-00 • Active"));
        Host.act("tap:Usage");
        texts = Host.visibleTexts(Host.top());
        // The usage page labels the previous month in US English, e.g. "Feb 2025" when the test
        // runs in March 2025.
        assertTrue(texts.contains(YearMonth.now().minusMonths(1).format(DateTimeFormatter.ofPattern("MMM yyyy", Locale.US))));
        assertTrue(texts.contains("5000"));
        Host.act("tap:History");
        assertTrue(Host.visibleTexts(Host.top()).stream().anyMatch(t -> t.startsWith("Payment  -$78.10")));
        Host.act("tap:Account");

        Host.act("tap:Bill PDF");
        // The bill is not drawn in the app; the test takes the last intent the app handed to
        // another app.
        Intent bill = Host.sentToOtherApps.get(Host.sentToOtherApps.size() - 1);
        assertEquals("application/pdf", bill.getType());
        try (InputStream in = new URL(bill.getDataString()).openStream()) {
            // ISO-8859-1 maps each byte to one char, so the binary PDF can be searched as text
            // without decoding errors.
            String pdf = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
            assertTrue(pdf.startsWith("%PDF") && pdf.contains("Account RV-1001-00") && pdf.contains("$84.20"));
        }

        // The same request the bill button uses, sent straight to the server with a transaction
        // that has no bill.
        JsonObject notABill = AppSteps.ask("inc_get_bill_pdf", "session_key", AppSteps.session(), "transactionId", "P-1001-11");
        assertEquals("0", notABill.get("response_code").getAsString());
        assertEquals("No bill was found for this transaction.", notABill.get("response_message").getAsString());
    }

    @Test
    public void withNoLinkedAccountTheAddAccountPageOpens() throws Exception {
        MainActivity main = AppSteps.signInWithUtilityBilling("jordan@riverton.example", "banks456");
        Host.act("tap:Utility Billing");
        // Waits for the fragment to reach the content frame, because the switch to it may not have
        // happened yet when the tap returns.
        AppSteps.until(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof UBAddAccountSelectionFragment);
        assertTrue(Host.visibleTexts(main).contains("Add a new account"));
        assertTrue(Host.visibleTexts(main).contains("Add an existing account"));
    }

    @Test
    public void aCityWhoseLicenceLeavesOutUtilityBillingRefusesIt() throws Exception {
        licenseModule(RIVERTON, "mobile_utility_billing", "no"); // as seeded, whichever test of the class ran first
        AppSteps.signIn("alex@riverton.example", "river123");
        Host.act("tap:Utility Billing");
        assertFalse(Host.visibleTexts(Host.top()).contains("$216.75"));
        Host.act("tap:Add an existing account");
        String refusal = "Utility billing is not offered in this city.";
        // The refusal appears both as the app's toast and in the server's answer, so both sides
        // read the licence.
        assertEquals(refusal, ShadowToast.getTextOfLatestToast());
        assertEquals(refusal, AppSteps.ask("inc_get_user_payment_methods", "session_key", AppSteps.session()).get("response_message").getAsString());
    }
}
