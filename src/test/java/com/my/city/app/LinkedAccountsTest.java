/*
 * Drives the app from a first sign-in in Riverton to linking a utility account, and checks each
 * step against the server's own list of the user's linked accounts. toTheAccountQuestions licenses
 * utility billing and signs in, reaching the existing-account form that both tests start from. One
 * test links by typed details: first with a field left empty, then with a wrong ZIP, then with the
 * right one. It then removes the account from the profile. The other test links by scanning a
 * generated QR image. Host.picture is static state shared with Host: the QR test sets it, and
 * noPicture clears it after every test.
 */
package com.my.city.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.gson.JsonArray;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.my.city.app.account.AccountFoundFragment;
import com.my.city.app.account.LinkAccountFragment;
import com.my.city.app.utils.AppPreference;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Linking the user's utility accounts and removing them. The city's utility billing module is not licensed,
 * so the test begins behind that check: it licenses the module in the server's city data first.
 */
public class LinkedAccountsTest extends WithCityServer {

    @After
    public void noPicture() {
        // Host.picture is static, so a file left by the QR test would still be there for any later
        // test in the run.
        Host.picture = null;
    }

    /**
     * Reads the linked accounts from the server, using the session id the app stored at sign-in.
     * It shows what the server holds, whatever the screen says.
     */
    private static JsonArray linkedAccounts() throws Exception {
        return AppSteps.ask("inc_get_accounts_user", "session_key",
                AppPreference.getInstance(RuntimeEnvironment.getApplication()).getSessionId())
                .getAsJsonObject("response_data").getAsJsonArray("ub_accounts");
    }

    /** Jordan's first sign-in in Riverton, its utility billing licensed, up to the questions of an existing account. */
    private static void toTheAccountQuestions() throws Exception {
        // Licensing comes before the city is opened, as the class comment requires, since the
        // city's utility billing is otherwise unlicensed.
        licenseUtilityBilling(RIVERTON);
        AppSteps.openCity("Riverton");
        Host.act("tap:Next");
        Host.act("tap:Sign in");
        AppSteps.signInHere("jordan@riverton.example", "banks456");
        AppSteps.until(() -> Host.top() instanceof MainActivity);
        // A first sign-in with this account puts LinkAccountFragment in content_frame, which is
        // where the linking flow starts.
        assertTrue(((MainActivity) Host.top()).getSupportFragmentManager().findFragmentById(R.id.content_frame)
                instanceof LinkAccountFragment);
        Host.act("tap:Link utility account");
        Host.act("tap:Continue");
        Host.act("tap:Add an existing account");
    }

    /**
     * Both conditions must hold: the account-found fragment is showing, and the account number is
     * among the visible texts.
     */
    private static boolean accountFoundShows(String number) {
        return ((MainActivity) Host.top()).getSupportFragmentManager().findFragmentById(R.id.content_frame)
                instanceof AccountFoundFragment && Host.visibleTexts(Host.top()).contains(number);
    }

    @Test
    public void linkAUtilityAccountThenRemoveIt() throws Exception {
        toTheAccountQuestions();
        Host.act("type:Account number=RV-2001-00");
        Host.act("type:Last name on the bill=banks");
        // The service ZIP field is still empty at this point, so Register is expected to raise the
        // all-fields-required toast.
        Host.act("tap:Register");
        assertEquals(Host.top().getString(R.string.all_fields_required), ShadowToast.getTextOfLatestToast());
        Host.act("type:Service ZIP code=45209");
        Host.act("tap:Register");
        // The reply arrives asynchronously, so the test polls until the no-match toast appears
        // before asserting on it.
        AppSteps.until(() -> "No utility account matches the details you entered.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("No utility account matches the details you entered.", ShadowToast.getTextOfLatestToast());
        // A failed match must leave the server with no linked account.
        assertEquals(0, linkedAccounts().size());

        Host.act("type:Service ZIP code=45203");
        Host.act("tap:Register");
        AppSteps.until(() -> accountFoundShows("RV-2001-00"));
        assertTrue(accountFoundShows("RV-2001-00"));
        // The user had no accounts before this step, so index 0 is the one just linked.
        assertEquals("RV-2001-00", linkedAccounts().get(0).getAsJsonObject().get("AccountNumber").getAsString());

        Host.act("tap:Skip");
        Host.act("tap:Profile");
        // In the profile, the linked account appears as its service address.
        Host.act("tap:7 Harbor Lane Riverton OH 45203");
        Host.act("tap:Delete account");
        Host.act("tap:OK");
        // The prefix match stops the wait on the removal toast, and the next line checks its full
        // text. The null check covers the moments when no toast has been recorded.
        AppSteps.until(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("The account has been removed"));
        assertEquals("The account has been removed from your profile.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, linkedAccounts().size());
    }

    /**
     * NATIVE graphics mode makes setPixel and PNG compression produce real pixels, so the scanned
     * image holds the actual QR code.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theQrCodeOnTheBillLinksTheAccount() throws Exception {
        // The payload carries account number, last name and service ZIP as query parameters,
        // encoded into a 240 by 240 module matrix.
        BitMatrix code = new QRCodeWriter().encode("accountnumber=RV-2002-00&lastname=Banks&serviceaddresszip=45206",
                BarcodeFormat.QR_CODE, 240, 240);
        Bitmap bill = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        // Each matrix cell becomes one pixel, black where the module is set and white elsewhere,
        // so the bitmap and the matrix share their coordinates.
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                bill.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File picture = File.createTempFile("bill", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bill.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Set before the flow starts, so the file is already in place when the scan step asks for
        // a picture.
        Host.picture = picture;

        toTheAccountQuestions();
        Host.act("tap:Scan QR code");
        Host.act("tap:Scan QR code");
        AppSteps.until(() -> accountFoundShows("RV-2002-00"));
        assertTrue(accountFoundShows("RV-2002-00"));
        // Linking by scan must reach the server just as linking by typed details does.
        assertEquals("RV-2002-00", linkedAccounts().get(0).getAsJsonObject().get("AccountNumber").getAsString());
    }
}
