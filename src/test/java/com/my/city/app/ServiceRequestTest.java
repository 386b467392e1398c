/*
 * Sends a utility-billing service request through the UI and checks that the account record on the
 * server holds it. After submitting, the test waits for the confirmation text. It then asks the
 * server for account RV-1001-00 with the signed-in session key and reads the first stored service
 * request. Done must bring the person back to the main screen.
 */
package com.my.city.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.my.city.app.utilitybilling.UBServiceLevelRequestActivity;

import org.junit.Test;

/** A service-level request for an account (the module's licence set by the test). */
public class ServiceRequestTest extends WithCityServer {

    @Test
    public void aServiceRequestIsStoredOnTheAccount() throws Exception {
        AppSteps.signInWithUtilityBilling("alex@riverton.example", "river123");
        Host.act("tap:Utility Billing");
        Host.act("tap:More");
        Host.act("tap:Service Request");
        assertTrue(Host.top() instanceof UBServiceLevelRequestActivity);
        Host.act("tap:Check a leak");
        Host.act("tap:Re-read the meter");
        Host.act("type:Instructions=The dial reads twice last month");
        Host.act("tap:Submit");
        // Waits for the confirmation text before the server record is read.
        AppSteps.until(() -> Host.visibleTexts(Host.top()).contains("Your service request was submitted."));

        JsonObject body = new JsonObject();
        body.addProperty("session_key", AppSteps.session());
        JsonArray numbers = new JsonArray();
        numbers.add("RV-1001-00");
        body.add("account_numbers", numbers);
        JsonObject stored = AppSteps.ask("inc_get_ub_account_detail", body).getAsJsonArray("response_data").get(0).getAsJsonObject()
                .getAsJsonObject("ub_detail").getAsJsonArray("ServiceRequests").get(0).getAsJsonObject();
        // Two options were tapped; the stored selection is the later one, under the code METER
        // rather than its label.
        assertEquals("METER", stored.get("selected_service").getAsString());
        assertEquals("The dial reads twice last month", stored.get("special_instructions").getAsString());
        Host.act("tap:Done");
        assertTrue(Host.top() instanceof MainActivity);
    }
}
