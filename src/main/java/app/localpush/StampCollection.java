/*
 * Keeps owned and shown flags for 66 stamps in memory, persists ownership through AppPreferences,
 * and runs the random draw that grants unowned stamps. loadState must run first: it fills the
 * stamps array, and every other instance method reads its elements, throwing NullPointerException
 * before that. drawStamp tries a weighted bonus roll, then falls back to a uniform pick once a
 * losing streak stored in AppPreferences reaches 10. Each grant goes through setOwned, which
 * writes the change straight to preferences. pickFourUnowned and pickOneUnowned return random
 * unowned indices without changing any state.
 */
package app.localpush;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.garvivo.android.pastelwallpaper.R;

public class StampCollection
{
    /**
     * Created eagerly when the class loads, so every getInstance call returns this same object.
     */
    private static StampCollection instance = new StampCollection();
    protected StampCollection()
    {
        // Exists only to defeat instantiation.
    }

    public static synchronized StampCollection getInstance()
    {
        return instance;
    }


    /**
     * Per-stamp flags. owned is loaded from and saved to preferences; shown lives only in memory
     * and starts false after every loadState.
     */
    private static class StampState
    {
        public boolean owned = false;
        public boolean shown = false;
    }

    /**
     * Outcome of drawStamp. When nothing was won, granted is false and stampIndex stays -1;
     * otherwise stampIndex is the newly owned stamp, from 0 to 65.
     */
    public static class DrawResult
    {
        public boolean granted = false;
        public int stampIndex = -1;
    }

    /**
     * Index i of stamps, prefKeys, prefDefaults and stampImages all describe the same stamp. The
     * four arrays must therefore keep 66 entries in the same order, matching the 66 hard-coded in
     * every loop.
     */
    private StampState[] stamps = new StampState[66];
    /**
     * Preference key that stores each stamp's owned flag; renaming a key makes existing installs
     * fall back to that stamp's default.
     */
    private static final String[] prefKeys = {
            "PREF_WALLPAPER_enable_001",
            "PREF_WALLPAPER_enable_002",
            "PREF_WALLPAPER_enable_003",
            "PREF_WALLPAPER_enable_004",
            "PREF_WALLPAPER_enable_005",
            "PREF_WALLPAPER_enable_006",
            "PREF_WALLPAPER_enable_007",
            "PREF_WALLPAPER_enable_008",
            "PREF_WALLPAPER_enable_009",
            "PREF_WALLPAPER_enable_010",
            "PREF_WALLPAPER_enable_011",
            "PREF_WALLPAPER_enable_012",
            "PREF_WALLPAPER_enable_013",
            "PREF_WALLPAPER_enable_014",
            "PREF_WALLPAPER_enable_015",
            "PREF_WALLPAPER_enable_016",
            "PREF_WALLPAPER_enable_017",
            "PREF_WALLPAPER_enable_018",
            "PREF_WALLPAPER_enable_019",
            "PREF_WALLPAPER_enable_020",
            "PREF_WALLPAPER_enable_021",
            "PREF_WALLPAPER_enable_022",
            "PREF_WALLPAPER_enable_023",
            "PREF_WALLPAPER_enable_024",
            "PREF_WALLPAPER_enable_025",
            "PREF_WALLPAPER_enable_026",
            "PREF_WALLPAPER_enable_027",
            "PREF_WALLPAPER_enable_028",
            "PREF_WALLPAPER_enable_029",
            "PREF_WALLPAPER_enable_030",
            "PREF_WALLPAPER_enable_031",
            "PREF_WALLPAPER_enable_032",
            "PREF_WALLPAPER_enable_033",
            "PREF_WALLPAPER_enable_034",
            "PREF_WALLPAPER_enable_035",
            "PREF_WALLPAPER_enable_036",
            "PREF_WALLPAPER_enable_037",
            "PREF_WALLPAPER_enable_038",
            "PREF_WALLPAPER_enable_039",
            "PREF_WALLPAPER_enable_040",
            "PREF_WALLPAPER_enable_041",
            "PREF_WALLPAPER_enable_042",
            "PREF_WALLPAPER_enable_043",
            "PREF_WALLPAPER_enable_044",
            "PREF_WALLPAPER_enable_045",
            "PREF_WALLPAPER_enable_046",
            "PREF_WALLPAPER_enable_047",
            "PREF_WALLPAPER_enable_048",
            "PREF_WALLPAPER_enable_049",
            "PREF_WALLPAPER_enable_050",
            "PREF_WALLPAPER_enable_051",
            "PREF_WALLPAPER_enable_052",
            "PREF_WALLPAPER_enable_053",
            "PREF_WALLPAPER_enable_054",
            "PREF_WALLPAPER_enable_055",
            "PREF_WALLPAPER_enable_056",
            "PREF_WALLPAPER_enable_057",
            "PREF_WALLPAPER_enable_058",
            "PREF_WALLPAPER_enable_059",
            "PREF_WALLPAPER_enable_060",
            "PREF_WALLPAPER_enable_061",
            "PREF_WALLPAPER_enable_062",
            "PREF_WALLPAPER_enable_063",
            "PREF_WALLPAPER_enable_064",
            "PREF_WALLPAPER_enable_065",
            "PREF_WALLPAPER_enable_066"
    };

    /**
     * Owned value used when a key has never been written: stamps 0, 1 and 2 start owned and all
     * others unowned, so a fresh collection holds 3 of 66.
     */
    private static final boolean[] prefDefaults = {
            true,
            true,
            true,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false
    };

    /**
     * Two drawable ids per stamp: the livewall image at [i][0] and the thumbnail at [i][1]. The
     * array is public and static, so it can be read without the instance.
     */
    public static final int[][] stampImages = {
            {R.drawable.livewall_001,
                    R.drawable.img_wall_thumb_001
            },
            {R.drawable.livewall_002,
                    R.drawable.img_wall_thumb_002
            },
            {R.drawable.livewall_003,
                    R.drawable.img_wall_thumb_003
            },
            {R.drawable.livewall_004,
                    R.drawable.img_wall_thumb_004
            },
            {R.drawable.livewall_005,
                    R.drawable.img_wall_thumb_005
            },
            {R.drawable.livewall_006,
                    R.drawable.img_wall_thumb_006
            },
            {R.drawable.livewall_007,
                    R.drawable.img_wall_thumb_007
            },
            {R.drawable.livewall_008,
                    R.drawable.img_wall_thumb_008
            },
            {R.drawable.livewall_009,
                    R.drawable.img_wall_thumb_009
            },
            {R.drawable.livewall_010,
                    R.drawable.img_wall_thumb_010
            },
            {R.drawable.livewall_011,
                    R.drawable.img_wall_thumb_011
            },
            {R.drawable.livewall_012,
                    R.drawable.img_wall_thumb_012
            },
            {R.drawable.livewall_013,
                    R.drawable.img_wall_thumb_013
            },
            {R.drawable.livewall_014,
                    R.drawable.img_wall_thumb_014
            },
            {R.drawable.livewall_015,
                    R.drawable.img_wall_thumb_015
            },
            {R.drawable.livewall_016,
                    R.drawable.img_wall_thumb_016
            },
            {R.drawable.livewall_017,
                    R.drawable.img_wall_thumb_017
            },
            {R.drawable.livewall_018,
                    R.drawable.img_wall_thumb_018
            },
            {R.drawable.livewall_019,
                    R.drawable.img_wall_thumb_019
            },
            {R.drawable.livewall_020,
                    R.drawable.img_wall_thumb_020
            },
            {R.drawable.livewall_021,
                    R.drawable.img_wall_thumb_021
            },
            {R.drawable.livewall_022,
                    R.drawable.img_wall_thumb_022
            },
            {R.drawable.livewall_023,
                    R.drawable.img_wall_thumb_023
            },
            {R.drawable.livewall_024,
                    R.drawable.img_wall_thumb_024
            },
            {R.drawable.livewall_025,
                    R.drawable.img_wall_thumb_025
            },
            {R.drawable.livewall_026,
                    R.drawable.img_wall_thumb_026
            },
            {R.drawable.livewall_027,
                    R.drawable.img_wall_thumb_027
            },
            {R.drawable.livewall_028,
                    R.drawable.img_wall_thumb_028
            },
            {R.drawable.livewall_029,
                    R.drawable.img_wall_thumb_029
            },
            {R.drawable.livewall_030,
                    R.drawable.img_wall_thumb_030
            },
            {R.drawable.livewall_031,
                    R.drawable.img_wall_thumb_031
            },
            {R.drawable.livewall_032,
                    R.drawable.img_wall_thumb_032
            },
            {R.drawable.livewall_033,
                    R.drawable.img_wall_thumb_033
            },
            {R.drawable.livewall_034,
                    R.drawable.img_wall_thumb_034
            },
            {R.drawable.livewall_035,
                    R.drawable.img_wall_thumb_035
            },
            {R.drawable.livewall_036,
                    R.drawable.img_wall_thumb_036
            },
            {R.drawable.livewall_037,
                    R.drawable.img_wall_thumb_037
            },
            {R.drawable.livewall_038,
                    R.drawable.img_wall_thumb_038
            },
            {R.drawable.livewall_039,
                    R.drawable.img_wall_thumb_039
            },
            {R.drawable.livewall_040,
                    R.drawable.img_wall_thumb_040
            },
            {R.drawable.livewall_041,
                    R.drawable.img_wall_thumb_041
            },
            {R.drawable.livewall_042,
                    R.drawable.img_wall_thumb_042
            },
            {R.drawable.livewall_043,
                    R.drawable.img_wall_thumb_043
            },
            {R.drawable.livewall_044,
                    R.drawable.img_wall_thumb_044
            },
            {R.drawable.livewall_045,
                    R.drawable.img_wall_thumb_045
            },
            {R.drawable.livewall_046,
                    R.drawable.img_wall_thumb_046
            },
            {R.drawable.livewall_047,
                    R.drawable.img_wall_thumb_047
            },
            {R.drawable.livewall_048,
                    R.drawable.img_wall_thumb_048
            },
            {R.drawable.livewall_049,
                    R.drawable.img_wall_thumb_049
            },
            {R.drawable.livewall_050,
                    R.drawable.img_wall_thumb_050
            },
            {R.drawable.livewall_051,
                    R.drawable.img_wall_thumb_051
            },
            {R.drawable.livewall_052,
                    R.drawable.img_wall_thumb_052
            },
            {R.drawable.livewall_053,
                    R.drawable.img_wall_thumb_053
            },
            {R.drawable.livewall_054,
                    R.drawable.img_wall_thumb_054
            },
            {R.drawable.livewall_055,
                    R.drawable.img_wall_thumb_055
            },
            {R.drawable.livewall_056,
                    R.drawable.img_wall_thumb_056
            },
            {R.drawable.livewall_057,
                    R.drawable.img_wall_thumb_057
            },
            {R.drawable.livewall_058,
                    R.drawable.img_wall_thumb_058
            },
            {R.drawable.livewall_059,
                    R.drawable.img_wall_thumb_059
            },
            {R.drawable.livewall_060,
                    R.drawable.img_wall_thumb_060
            },
            {R.drawable.livewall_061,
                    R.drawable.img_wall_thumb_061
            },
            {R.drawable.livewall_062,
                    R.drawable.img_wall_thumb_062
            },
            {R.drawable.livewall_063,
                    R.drawable.img_wall_thumb_063
            },
            {R.drawable.livewall_064,
                    R.drawable.img_wall_thumb_064
            },
            {R.drawable.livewall_065,
                    R.drawable.img_wall_thumb_065
            },
            {R.drawable.livewall_066,
                    R.drawable.img_wall_thumb_066
            }
    };

    /**
     * Maps one uniform roll to a stamp index from 3 to 65, or to -1. Math.random() * 930,
     * truncated, gives 0 to 929. Rolls 0..10 yield 3 (11 values), then each further block of 10
     * yields the next index, so 621..630 yields 65. Rolls 631..929, 299 of the 930, match no
     * branch and return -1. For example, a random value of 0.5 gives 465, which first satisfies <=
     * 470, so the result is 49. Indices 0 to 2 are never returned.
     */
    private int randomBonusIndex()
    {
        double rand = Math.random() * 930;
        int rand_int = (int)rand;
        int res = -1;
        if(rand_int <= 10) res = 3;
        else if(rand_int <= 20) res = 4;
        else if(rand_int <= 30) res = 5;
        else if(rand_int <= 40) res = 6;
        else if(rand_int <= 50) res = 7;
        else if(rand_int <= 60) res = 8;
        else if(rand_int <= 70) res = 9;
        else if(rand_int <= 80) res = 10;
        else if(rand_int <= 90) res = 11;
        else if(rand_int <= 100) res = 12;
        else if(rand_int <= 110) res = 13;
        else if(rand_int <= 120) res = 14;
        else if(rand_int <= 130) res = 15;
        else if(rand_int <= 140) res = 16;
        else if(rand_int <= 150) res = 17;
        else if(rand_int <= 160) res = 18;
        else if(rand_int <= 170) res = 19;
        else if(rand_int <= 180) res = 20;
        else if(rand_int <= 190) res = 21;
        else if(rand_int <= 200) res = 22;
        else if(rand_int <= 210) res = 23;
        else if(rand_int <= 220) res = 24;
        else if(rand_int <= 230) res = 25;
        else if(rand_int <= 240) res = 26;
        else if(rand_int <= 250) res = 27;
        else if(rand_int <= 260) res = 28;
        else if(rand_int <= 270) res = 29;
        else if(rand_int <= 280) res = 30;
        else if(rand_int <= 290) res = 31;
        else if(rand_int <= 300) res = 32;
        else if(rand_int <= 310) res = 33;
        else if(rand_int <= 320) res = 34;
        else if(rand_int <= 330) res = 35;
        else if(rand_int <= 340) res = 36;
        else if(rand_int <= 350) res = 37;
        else if(rand_int <= 360) res = 38;
        else if(rand_int <= 370) res = 39;
        else if(rand_int <= 380) res = 40;
        else if(rand_int <= 390) res = 41;
        else if(rand_int <= 400) res = 42;
        else if(rand_int <= 410) res = 43;
        else if(rand_int <= 420) res = 44;
        else if(rand_int <= 430) res = 45;
        else if(rand_int <= 440) res = 46;
        else if(rand_int <= 450) res = 47;
        else if(rand_int <= 460) res = 48;
        else if(rand_int <= 470) res = 49;
        else if(rand_int <= 480) res = 50;
        else if(rand_int <= 490) res = 51;
        else if(rand_int <= 500) res = 52;
        else if(rand_int <= 510) res = 53;
        else if(rand_int <= 520) res = 54;
        else if(rand_int <= 530) res = 55;
        else if(rand_int <= 540) res = 56;
        else if(rand_int <= 550) res = 57;
        else if(rand_int <= 560) res = 58;
        else if(rand_int <= 570) res = 59;
        else if(rand_int <= 580) res = 60;
        else if(rand_int <= 590) res = 61;
        else if(rand_int <= 600) res = 62;
        else if(rand_int <= 610) res = 63;
        else if(rand_int <= 620) res = 64;
        else if(rand_int <= 630) res = 65;
        // Still -1 when the roll matched no branch; drawStamp treats that as a miss.
        return res;
    }
    /**
     * Picks uniformly among unowned stamps and returns -1 when all 66 are owned; drawStamp uses it
     * for its guaranteed grant.
     */
    private int pickRandomUnowned()
    {
        List<Integer> indexUnowned = new ArrayList<>();
        for(int i=0;i<66;i++)
        {
            if(stamps[i].owned == false) indexUnowned.add(i);
        }
        int size = indexUnowned.size();
        if(size == 0) return -1;

        // Math.random() is below 1, so rand stays within 0 to size - 1.
        int rand = (int)(Math.random() * size);
        return indexUnowned.get(rand);
    }
    /**
     * Returns the owned share as a percentage from 0 to 100. Float division keeps the fraction:
     * the three default stamps give 100 * 3 / 66 ≈ 4.545.
     */
    public float getCollectionPercent()
    {
        int ownCount = 0;
        for(int i=0;i<66;i++)
        {
            if(stamps[i].owned == true) ownCount++;
        }
        return 100.0f * ownCount / 66.0f;
    }

    /**
     * Returns four distinct unowned indices in random order without marking them owned; the list
     * holds stamp indices, not drawable ids. It returns null whenever fewer than five stamps are
     * unowned, so with exactly four left the result is null.
     */
    public List<Integer> pickFourUnowned()
    {
        List<Integer> allUnowned = new ArrayList<>();
        for(int i=0;i<66;i++)
        {
            if(isOwned(i) == false)
            {
                allUnowned.add(i);
            }
        }
        if(allUnowned.size() < 5) return null;

        // Shuffling the whole list and taking its first four gives four different indices, with
        // every set of four equally likely.
        Collections.shuffle(allUnowned);
        List<Integer> res = new ArrayList<>();
        res.add(allUnowned.get(0));
        res.add(allUnowned.get(1));
        res.add(allUnowned.get(2));
        res.add(allUnowned.get(3));

        return res;
    }

    /**
     * Returns a random unowned index without marking it owned. It has no empty check: when all 66
     * are owned, get(0) on the empty list throws IndexOutOfBoundsException, so isComplete must be
     * false before calling.
     */
    public int pickOneUnowned()
    {
        List<Integer> allUnowned = new ArrayList<>();
        for(int i=0;i<66;i++)
        {
            if(isOwned(i) == false)
            {
                allUnowned.add(i);
            }
        }
        Collections.shuffle(allUnowned);
        return allUnowned.get(0);
    }

    /**
     * Rebuilds every StampState from preferences, which discards in-memory shown flags and resets
     * them to false. owned comes from the stored key or, if that was never written, from the
     * stamp's prefDefaults entry.
     */
    public void loadState()
    {
        AppPreferences appPref = AppPreferences.getInstance();
        int i = 0;
        for(i=0;i<66;i++)
        {
            stamps[i] = new StampState();
            stamps[i].owned = appPref.readBoolean(prefKeys[i], prefDefaults[i]);
        }
    }

    /**
     * Returns false at the first unowned stamp, so the result is true only when all 66 are owned.
     */
    public boolean isComplete()
    {
        for(int i=0;i<66;i++)
        {
            if(stamps[i].owned == false)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * idx must be from 0 to 65, or the array access throws ArrayIndexOutOfBoundsException.
     */
    public boolean isOwned(int idx)
    {
        return stamps[idx].owned;
    }

    public boolean isShown(int idx)
    {
        return stamps[idx].shown;
    }

    /**
     * Works in two stages. First a bonus roll: if randomBonusIndex names an index not yet owned,
     * that stamp is granted, while a -1 roll or an already owned index counts as a miss. On a miss
     * the stored losing streak decides. Below 10 it is incremented and the empty result returned,
     * so ten straight misses raise it from 0 to 10 and the eleventh miss takes a uniform pick from
     * pickRandomUnowned instead. Every grant is saved through setOwned, marked shown, and resets
     * the streak to 0.
     */
    public DrawResult drawStamp()
    {
        DrawResult res = new DrawResult();

        int bonusStamp = randomBonusIndex();
        if(bonusStamp != -1)
        {
            if(isOwned(bonusStamp) == false) {
                res.granted = true;
                res.stampIndex = bonusStamp;

                setOwned(bonusStamp, true);
                setShown(bonusStamp, true);
            }
        }

        if(res.granted == false) {
            int cntLose = AppPreferences.getInstance().getContinuouslyLose();
            if(cntLose < 10) {
                AppPreferences.getInstance().setContinuouslyLose(cntLose + 1);
                return res;
            }

            int index = pickRandomUnowned();
            if(index == -1)
            {
                // With nothing left to grant, it returns a loss without resetting the streak. The
                // streak therefore stays at 10 or more, and each later miss retries this pick.
                return res;
            }
            res.granted = true;
            res.stampIndex = index;

            setOwned(index, true);
            setShown(index, true);
        }

        // 何かが当選
        AppPreferences.getInstance().setContinuouslyLose(0);
        // Reached only after a grant from either stage, with the streak just reset.
        return res;
    }

    /**
     * Writes through to preferences on every call, so ownership survives restarts without a
     * separate save step; idx must be from 0 to 65.
     */
    public void setOwned(int idx, boolean flg)
    {
        stamps[idx].owned = flg;
        AppPreferences appPref = AppPreferences.getInstance();
        appPref.saveBoolean(prefKeys[idx], flg);
    }

    /**
     * Kept in memory only: nothing is saved, and the next loadState clears every shown flag back
     * to false.
     */
    public void setShown(int idx, boolean flg)
    {
        stamps[idx].shown = flg;
    }
}
