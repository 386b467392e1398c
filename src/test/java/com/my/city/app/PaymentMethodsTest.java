/*
 * Signs in with utility billing, adds a card on the processor's hosted page from the profile, and
 * checks that the card shows on the profile and in the pay-now card picker.
 */
package com.my.city.app;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A payment method added on the processor's hosted page (the module's licence set by the test). */
public class PaymentMethodsTest extends WithCityServer {

    @Test
    public void aMethodAddedOnTheHostedPageShowsInThePicker() throws Exception {
        MainActivity main = AppSteps.signInWithUtilityBilling("alex@riverton.example", "river123");
        Host.act("tap:Profile");
        Host.act("tap:Add payment method");
        // A save with an empty card number leaves the app on UBAddPaymentMethodFragment.
        Host.act("web:Save|holder=Alex Rivers|number=");
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                instanceof com.my.city.app.utilitybilling.fragment.UBAddPaymentMethodFragment);
        Host.act("web:Save|holder=Alex Rivers|number=4111 1111 1111 1111|expiry=10/30");
        // until polls the screen for the new card's text instead of asserting at once.
        AppSteps.until(() -> Host.visibleTexts(main).contains("Card ending 1111 Expires 10/30"));

        Host.act("back");
        Host.act("tap:Utility Billing");
        Host.act("tap:Pay now");
        Host.act("tap:Visa ending 4242 Expires 08/29");
        // The picker is a dialog, so its own decor view is searched rather than main's views.
        assertTrue(Host.visibleTexts(Host.dialog().getWindow().getDecorView()).contains("Card ending 1111 Expires 10/30"));
    }
}
