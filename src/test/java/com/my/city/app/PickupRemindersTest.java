/*
 * Checks the pickup reminder screen reached from the waste calendar once the city's licence is set
 * and a waste address is sent. One test goes through the email check, saves a reminder, reopens
 * the screen and reads the saved values back from its widgets. The other checks that the text
 * option is hidden for a city whose text reminder setting is off.
 */
package com.my.city.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.my.city.app.account.NotificationPreferencesFragment;
import com.my.city.app.wastercalendar.fragment.WasteCalendarFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The pickup reminder of a saved waste address, from the waste calendar, behind the city's licence. */
@Config(qualifiers = "w360dp-h960dp-mdpi")
public class PickupRemindersTest extends WithCityServer {

    @Test
    public void aReminderSavedShowsAgainWhenTheScreenReopens() throws Exception {
        // The licence is set before the city opens, since the waste calendar sits behind it.
        licenseWasteCalendar(MAPLE_FALLS);
        MainActivity main = openCity("Maple Falls");
        send(WasteCalendarTest.address("12 Oak Avenue", 44.0600, -121.3100));
        Host.act("tap:Waste Calendar");
        Host.act("tap:" + main.getString(R.string.notification_preferences));
        assertTrue(WasteCalendarTest.shown(main) instanceof NotificationPreferencesFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_wasteReminderTextView).getVisibility());

        Host.act("tap:Email");
        Host.act("tap:Save");
        // Choosing Email while the email field is empty is refused with the invalid address toast.
        assertEquals(main.getString(R.string.invalid_email_address), ShadowToast.getTextOfLatestToast());
        ((EditText) main.findViewById(R.id.et_email)).setText("ann@example.com");
        Host.act("tap:Day of");
        Host.act("tap:Day before");
        Host.act("tap:Save");
        // A successful save returns to WasteCalendarFragment.
        assertEquals("Your pickup reminder is saved.", ShadowToast.getTextOfLatestToast());
        assertTrue(WasteCalendarTest.shown(main) instanceof WasteCalendarFragment);

        // On reopening, email is on, push is off, the email and day are kept, and the time reads
        // 7:00 AM even though this test never set a time.
        Host.act("tap:" + main.getString(R.string.notification_preferences));
        assertTrue(((Switch) main.findViewById(R.id.tv_wasteReminderEmail)).isChecked());
        assertFalse(((Switch) main.findViewById(R.id.tv_wasteReminderPush)).isChecked());
        assertEquals("ann@example.com", ((EditText) main.findViewById(R.id.et_email)).getText().toString());
        assertEquals("Day before", ((EditText) main.findViewById(R.id.et_wasteDayPicker)).getText().toString());
        assertEquals("7:00 AM", ((EditText) main.findViewById(R.id.et_wasteTimePicker)).getText().toString());
    }

    @Test
    public void theTextOptionFollowsTheCitysTextReminderSetting() throws Exception {
        licenseWasteCalendar(RIVERTON);
        MainActivity main = openCity("Riverton");
        send(WasteCalendarTest.address("3 River Road", 39.1031, -84.5200));
        Host.act("tap:Waste Calendar");
        Host.act("tap:" + main.getString(R.string.notification_preferences));
        assertEquals(View.GONE, main.findViewById(R.id.tv_wasteReminderTextView).getVisibility());
    }
}
