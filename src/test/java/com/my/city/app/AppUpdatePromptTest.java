/*
 * Runs get_main against the test city server and checks the update dialog. In the first case, a
 * newer version gives an optional prompt with a dismiss button; Update sends the store link and
 * closes it, and the next get_main shows no prompt. In the second case,
 * checkUpdateForDeployedVersion is called directly with versions far ahead. The prompt then has no
 * dismiss button and stays up after both back and Update.
 */
package com.my.city.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.my.city.app.utils.UILApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The update prompt of get_main, optional once for a newer deployed version, forced below the minimum. */
public class AppUpdatePromptTest extends WithCityServer {

    private static final String STORE = "https://play.google.com/store/apps/details?id=com.my.city.riverton";

    @Test
    public void aNewerVersionIsOfferedOnce() throws Exception {
        Host.openMain(RIVERTON);
        assertEquals("Success", Host.runGetMain());
        AlertDialog prompt = (AlertDialog) Host.dialog();
        assertNotNull(prompt);
        assertTrue(prompt.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        Host.act("tap:Update");
        assertEquals(STORE, Host.sentToOtherApps.get(Host.sentToOtherApps.size() - 1).getDataString());
        assertFalse(prompt.isShowing());

        // Clears the recorded dialogs, so the next check sees only a dialog raised by the second
        // get_main.
        ShadowDialog.reset();
        assertEquals("Success", Host.runGetMain());
        assertNull(Host.dialog());
    }

    @Test
    public void belowTheMinimumVersionTheUpdateIsForced() throws Exception {
        MainActivity main = Host.openMain(RIVERTON);
        // Both version arguments are 2099.001, well ahead of the running build, so the forced
        // branch is taken.
        UILApplication.application.responseParser.checkUpdateForDeployedVersion(main, 2099.001, 2099.001, false, STORE);
        Host.pump(300);
        AlertDialog prompt = (AlertDialog) Host.dialog();
        assertNotNull(prompt);
        assertFalse(prompt.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        // Back must not close a forced prompt; isShowing after Update checks that the prompt
        // outlives the store link too.
        Host.act("back");
        Host.act("tap:Update");
        assertEquals(STORE, Host.sentToOtherApps.get(Host.sentToOtherApps.size() - 1).getDataString());
        assertTrue(prompt.isShowing());
    }
}
