/*
 * Exercises the stamp draw on the shared StampCollection and its preferences. It covers which
 * indices a roll may grant, the losing streak kept in preferences and the pity grant after ten
 * losses. It also checks picking four unowned stamps and the collection percent.
 */
package org.garvivo.android.pastelwallpaper;

import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.localpush.AppPreferences;
import app.localpush.StampCollection;

@RunWith(RobolectricTestRunner.class)
public class StampCollectionTest {
    private final StampCollection stamps = StampCollection.getInstance();
    private final AppPreferences pref = AppPreferences.getInstance();

    /**
     * Indices below unowned are not owned and the rest are, so ownAllBut(66) clears all 66 and
     * ownAllBut(1) leaves only index 0 free.
     */
    private void ownAllBut(int unowned) {
        for (int i = 0; i < 66; i++) {
            stamps.setOwned(i, i >= unowned);
        }
    }

    /** Draw bands: the roll grants only 3..65, about two draws in three, and a grant resets the streak. */
    @Test
    public void rollGrantsOnlyFromThreeUp() {
        ownAllBut(66);
        int misses = 0;
        for (int n = 0; n < 300; n++) {
            // Resetting the streak to 5 each round keeps it below the pity count. Un-owning a
            // granted stamp keeps the whole pool open, so each draw is an independent roll.
            pref.setContinuouslyLose(5);
            StampCollection.DrawResult r = stamps.drawStamp();
            if (r.granted) {
                assertTrue(r.stampIndex >= 3 && r.stampIndex <= 65);
                assertTrue(stamps.isOwned(r.stampIndex));
                assertEquals(0, pref.getContinuouslyLose());
                stamps.setOwned(r.stampIndex, false);
            } else {
                assertEquals(-1, r.stampIndex);
                assertEquals(6, pref.getContinuouslyLose());
                misses++;
            }
        }
        // Wide bounds around an expected 100 misses keep this random check from failing by chance.
        assertTrue(misses > 50 && misses < 150);
    }

    /** Ten-loss pity rule: losses count up to 10, the next loss grants an unowned stamp; nothing when all owned. */
    @Test
    public void tenLossPity() {
        // Only index 0 is unowned, outside the 3..65 roll, so ten draws in a row lose and only the
        // pity rule can grant it.
        ownAllBut(1);
        for (int s = 0; s < 10; s++) {
            assertFalse(stamps.drawStamp().granted);
            assertEquals(s + 1, pref.getContinuouslyLose());
        }
        StampCollection.DrawResult r = stamps.drawStamp();
        assertTrue(r.granted);
        assertEquals(0, r.stampIndex);
        assertTrue(stamps.isOwned(0) && stamps.isShown(0));
        assertEquals(0, pref.getContinuouslyLose());

        // With all stamps owned even a pity draw has nothing to give, and the streak stays at 10.
        pref.setContinuouslyLose(10);
        assertFalse(stamps.drawStamp().granted);
        assertEquals(10, pref.getContinuouslyLose());
    }

    /** pickFourUnowned needs five unowned; collection percent counts owned stamps. */
    @Test
    public void pickFourAndPercent() {
        // Four unowned stamps (0..3) are not enough. Freeing index 4 makes five, and 61 of 66
        // owned gives about 92.42 percent.
        ownAllBut(4);
        assertNull(stamps.pickFourUnowned());
        stamps.setOwned(4, false);
        assertEquals(100f * 61 / 66, stamps.getCollectionPercent(), 0.001f);
        for (int n = 0; n < 20; n++) {
            List<Integer> four = stamps.pickFourUnowned();
            assertEquals(4, new HashSet<>(four).size());
            for (int i : four) {
                assertTrue(i <= 4 && !stamps.isOwned(i));
            }
        }
    }
}
