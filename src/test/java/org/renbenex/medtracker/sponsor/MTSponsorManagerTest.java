package org.renbenex.medtracker.sponsor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The sponsor list the backend sends becomes the sponsors the menu shows.
 */
@RunWith(RobolectricTestRunner.class)
public class MTSponsorManagerTest {

    @Test
    public void parsesTheSponsorsOfASuccessfulAnswer() throws Exception {
        List<MTSponsor> sponsors = MTSponsorManager.parseSponsors(
                "{\"status_code\":0,\"data\":[{\"name\":\"Acme Health\",\"menu_title\":\"Meal plans\"},{\"name\":\"Beta\"}]}");
        assertEquals(2, sponsors.size());
        assertEquals("Acme Health", sponsors.get(0).getName());
        assertEquals("Meal plans", sponsors.get(0).getMenuTitle());
        assertEquals("Beta", sponsors.get(1).getMenuTitle());
    }

    @Test
    public void refusesAFailedAnswer() {
        try {
            MTSponsorManager.parseSponsors("{\"status_code\":1,\"data\":[]}");
            fail();
        } catch (Exception expected) {
        }
    }
}
