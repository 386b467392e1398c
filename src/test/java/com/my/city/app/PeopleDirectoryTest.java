/*
 * Opens Missing Persons from the menu, checks that the grid lists one person, and then taps
 * another to reach the FrPeopleObjDetail record showing "16 Years old".
 */
package com.my.city.app;

import static org.junit.Assert.assertTrue;

import com.my.city.app.common.fragment.FrPeopleObjDetail;

import org.junit.Test;

/** The people grid and a person's record. */
public class PeopleDirectoryTest extends WithCityServer {

    @Test
    public void aPersonsRecordFromTheGrid() throws Exception {
        MainActivity main = Host.openMain(MAPLE_FALLS);
        Host.act("menu");
        Host.act("tap:Missing Persons");
        assertTrue(Host.visibleTexts(main).contains("Jordan Miles"));
        Host.act("tap:Avery Stone");
        assertTrue(Host.shown(main) instanceof FrPeopleObjDetail);
        assertTrue(Host.visibleTexts(main).contains("16 Years old"));
    }
}
