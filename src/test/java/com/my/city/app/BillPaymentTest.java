/*
 * Pays Riverton bills through the app and checks the server's own figures through
 * inc_get_ub_account_detail and inc_user_payment_calculate. The helpers build those JSON bodies
 * and pull out the account detail and the first fee. Riverton refuses part payments below the
 * balance due; Cedar Bay, signed in directly on the server, accepts them but refuses overpayments.
 */
package com.my.city.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.my.city.app.utilitybilling.UBPaymentConfirmationActivity;
import com.my.city.app.utilitybilling.fragment.UtilityBillingPaymentSummaryFragment;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Paying a bill (after a part payment the site refuses), and the fees and limits of the city's payment site (the module's licence set by the test). */
// The custom amount case stops at the summary and pays nothing, so it runs before the payment lowers the balance.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BillPaymentTest extends WithCityServer {

    /**
     * Asks for one account and returns the ub_detail of the first entry in response_data.
     */
    private static JsonObject account(String number) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("session_key", AppSteps.session());
        JsonArray numbers = new JsonArray();
        numbers.add(number);
        body.add("account_numbers", numbers);
        return AppSteps.ask("inc_get_ub_account_detail", body).getAsJsonArray("response_data").get(0)
                .getAsJsonObject().getAsJsonObject("ub_detail");
    }

    /** The calculation of paying these amounts (NUMBER, AMOUNT, ...) with the method, for the session. */
    private static JsonObject calculate(String session, String sourceId, Object... amounts) throws Exception {
        // amounts must alternate a String account number and a Double amount. An int or float
        // literal fails the cast, and an odd count runs past the end. ("RV-1001-00", 84.20) gives
        // one item.
        JsonObject body = new JsonObject();
        body.addProperty("session_key", session);
        body.addProperty("sourceId", sourceId);
        JsonArray items = new JsonArray();
        for (int i = 0; i < amounts.length; i += 2) {
            JsonObject item = new JsonObject();
            item.addProperty("accountNumber", (String) amounts[i]);
            item.addProperty("amount", (Double) amounts[i + 1]);
            items.add(item);
        }
        body.add("items", items);
        return AppSteps.ask("inc_user_payment_calculate", body);
    }

    /**
     * Only the first fee entry is read.
     */
    private static double fee(JsonObject calculation) {
        return calculation.getAsJsonObject("response_data").getAsJsonArray("fees").get(0).getAsJsonObject().get("amount").getAsDouble();
    }

    @Test
    public void aPaymentLowersTheBalanceAndShowsAReceipt() throws Exception {
        AppSteps.signInWithUtilityBilling("alex@riverton.example", "river123");
        Host.act("tap:Utility Billing");
        Host.act("tap:Pay now");
        Host.act("tap:Pay other amount");
        // 50 is below the $84.20 due, so the site refuses it and the toast names the minimum.
        Host.act("type:Amount=50");
        Host.act("enter");
        AppSteps.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Partial payments are not accepted: the amount must be at least $84.20.", ShadowToast.getTextOfLatestToast());

        Host.act("tap:Pay full balance");
        Host.act("tap:Visa ending 4242 Expires 08/29");
        Host.act("tap:Checking ending 6789 River Savings Bank");
        // $85.15 is the $84.20 balance plus the $0.95 fee of the checking method, pm-rv-2 in the
        // fee test below.
        AppSteps.until(() -> Host.visibleTexts(Host.top()).contains("$85.15"));
        assertTrue(Host.visibleTexts(Host.top()).contains("$0.95"));
        Host.act("tap:Payment");
        Host.act("tap:Payment");
        AppSteps.until(() -> Host.top() instanceof UBPaymentConfirmationActivity);
        List<String> receipt = Host.visibleTexts(Host.top());
        assertTrue(receipt.toString(), receipt.stream().anyMatch(t -> t.startsWith("CNF-")) && receipt.contains("$85.15"));
        Host.act("tap:Done");
        // After Done, the paid account shows $0.00 and the other account keeps its $132.55.
        AppSteps.until(() -> Host.visibleTexts(Host.top()).containsAll(List.of("$0.00", "$132.55"))
                && !Host.visibleTexts(Host.top()).contains("$84.20"));

        JsonObject detail = account("RV-1001-00");
        assertEquals(0.0, detail.getAsJsonObject("AccountFinancial").get("Balance").getAsDouble(), 0.001);
        JsonArray transactions = detail.getAsJsonArray("AccountTransactions");
        // The payment is recorded as the last transaction, with a negative amount.
        assertEquals(-84.2, transactions.get(transactions.size() - 1).getAsJsonObject().get("Amount").getAsDouble(), 0.001);
    }

    @Test
    public void aCustomAmountTypedRightBeforePayIsTheOnePaid() throws Exception {
        MainActivity main = AppSteps.signInWithUtilityBilling("alex@riverton.example", "river123");
        Host.act("tap:Utility Billing");
        Host.act("tap:Pay now");
        Host.act("tap:Pay other amount");
        Host.act("type:Amount=100");
        Host.act("tap:Payment");
        // $102.50 is the $100 typed plus $2.50 of fees.
        AppSteps.until(() -> Host.visibleTexts(main).contains("$102.50"));
        // The first tap may already have reached the summary; a second tap is made only when it
        // has not.
        if (!(Host.shown(main) instanceof UtilityBillingPaymentSummaryFragment)) {
            Host.act("tap:Payment");
        }
        AppSteps.until(() -> Host.shown(main) instanceof UtilityBillingPaymentSummaryFragment);
        assertTrue(Host.visibleTexts(main).toString(), Host.visibleTexts(main).contains("$102.50"));
    }

    @Test
    public void theFeesAndTheOverAndMostAllowedPaymentRules() throws Exception {
        AppSteps.signInWithUtilityBilling("alex@riverton.example", "river123");
        String alex = AppSteps.session();
        // The card figures fit 2.5% rounded to the cent: 84.20 × 0.025 = 2.105, shown as 2.11, and
        // (84.20 + 132.55) × 0.025 = 5.419, shown as 5.42. Method pm-rv-2 costs 0.95.
        assertEquals(2.11, fee(calculate(alex, "pm-rv-1", "RV-1001-00", 84.20)), 0.001);
        assertEquals(0.95, fee(calculate(alex, "pm-rv-2", "RV-1001-00", 84.20)), 0.001);
        assertEquals(5.42, fee(calculate(alex, "pm-rv-1", "RV-1001-00", 84.20, "RV-1002-00", 132.55)), 0.001);
        // 3000 is over the $2500.00 cap, and pm-cb-1 belongs to another city's user, so Riverton
        // refuses it.
        assertEquals("Max allowed payment is $2500.00",
                calculate(alex, "pm-rv-1", "RV-1001-00", 3000.0).get("response_message").getAsString());
        assertEquals("Please choose one of your payment methods.",
                calculate(alex, "pm-cb-1", "RV-1001-00", 84.20).get("response_message").getAsString());

        // Cedar Bay takes part payments and no overpayments; its card fee has a minimum.
        licenseUtilityBilling("5d7e2b9a14c3f680");
        // Casey gets a session from user_login directly, without going through the app's screens.
        String casey = AppSteps.ask("user_login", "city_id", "5d7e2b9a14c3f680", "username", "casey@cedarbay.example",
                "password", "cedar123").getAsJsonObject("session_data").get("session_id").getAsString();
        JsonObject part = calculate(casey, "pm-cb-1", "CB-3001-00", 20.0);
        // The $20 part payment is accepted; the total is 20 + 1.50 = 21.50.
        assertEquals(1.5, fee(part), 0.001);
        assertEquals(21.5, part.getAsJsonObject("response_data").get("total").getAsDouble(), 0.001);
        // 60 is above the $58.75 balance, which is the most Cedar Bay accepts.
        assertEquals("Overpayments are not accepted: the amount must be at most $58.75.",
                calculate(casey, "pm-cb-1", "CB-3001-00", 60.0).get("response_message").getAsString());
    }
}
