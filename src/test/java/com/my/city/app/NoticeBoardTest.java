/*
 * Opens the notice board from the side menu and checks a bulletin's detail under one category. It
 * then checks that the daily board shows only the chosen day's notices and swaps them when an
 * earlier day is picked. The date dialog is driven directly: its date is set with updateDate and
 * confirmed with its positive button.
 */
package com.my.city.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import com.my.city.app.common.fragment.BulletinDetailScreen;

import org.junit.Test;

import java.util.Calendar;

/** Bulletins by category with a bulletin's detail, and the board by day with its date picker. */
public class NoticeBoardTest extends WithCityServer {

    @Test
    public void bulletinsByCategoryAndByDay() throws Exception {
        MainActivity main = Host.openMain(MAPLE_FALLS);
        Host.act("menu");
        Host.act("tap:Notice Board");
        Host.act("tap:Meetings");
        Host.act("tap:City council meeting");
        assertTrue(Host.shown(main) instanceof BulletinDetailScreen);
        assertTrue(Host.visibleTexts(main).contains("City council meeting"));

        Host.act("menu");
        Host.act("tap:Daily Notices");
        assertTrue(Host.visibleTexts(main).contains("Oak Avenue closed"));
        assertFalse(Host.visibleTexts(main).contains("Pool maintenance"));

        // The day before, picked in the date picker of the board's date.
        Calendar yesterday = Calendar.getInstance();
        // Calendar.add rolls across months and years, so on the 1st of a month this gives the last
        // day of the previous month.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        main.findViewById(R.id.tvDateText).performClick();
        Host.settle(500);
        // The click on tvDateText must open a DatePickerDialog, or this cast fails.
        DatePickerDialog picker = (DatePickerDialog) Host.dialog();
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(500);
        assertTrue(Host.visibleTexts(main).contains("Pool maintenance"));
        assertFalse(Host.visibleTexts(main).contains("Oak Avenue closed"));
    }
}
