/*
 * Keeps the app's settings and bookkeeping values in one private SharedPreferences file behind a
 * single shared instance. Callers must run init with a Context before any getter or setter,
 * because every read and save goes through the prefs field that init fills. Each typed getter
 * passes a fixed key and a default to readInt, readLong, readString or readBoolean, so the default
 * comes back whenever that key was never saved. Each setter opens an editor, puts one value and
 * hands the editor to commitEditor, which chooses between apply and commit.
 */
package app.localpush;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * The CommitPrefEdits check is suppressed because the save methods call edit but finish the editor
 * inside commitEditor, not in the same method.
 */
@SuppressLint({"CommitPrefEdits", "NewApi"})
public class AppPreferences {
    // Controls how commitEditor finishes each edit. True uses apply, which updates memory at once
    // and writes to disk in the background. False uses commit, which writes before returning.
    private static boolean useApply = true;
    // Name of the preferences file that init opens. Renaming it makes every stored value look
    // unset, so each getter would return its default.
    private static String prefName = "PREF_GARVIVO";
    // Null until init runs, and every read and save dereferences it.
    private SharedPreferences prefs;
    // Created when the class loads, so getInstance never returns null, but the instance cannot
    // read or save until init has run.
    private static AppPreferences instance = new AppPreferences();

    protected AppPreferences() {
    }

    public static synchronized AppPreferences getInstance() {
        return instance;
    }

    public void init(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app. Calling init again reopens the
        // same file by name.
        prefs = context.getSharedPreferences(AppPreferences.prefName, Context.MODE_PRIVATE);
    }

    // These strings are the names stored on disk; renaming one loses the value saved under the old
    // name.
    private static String KEY_BRIGHTNESS = "pref_brightness";
    private static String KEY_IS_ENABLE_DOBULETAP = "pref_is_enable_dobuletap";
    private static String KEY_INSTALL_REFERRER = "pref_install_referrer";
    private static String KEY_CONTINUOUSLY_LOSE = "pref_continuously_lose";
    private static String KEY_FILTER_TYPE = "pref_filter_type";
    private static String KEY_4BOUNS_STAMP = "pref_4bouns_stamp";
    private static String KEY_IS_FIRST_GAME_GACHA = "pref_is_first_game_gacha";
    private static String KEY_GAME_GACHA_STAR = "pref_game_gacha_star";
    private static String KEY_WALLPAPER_BADGE = "pref_is_wallpaper_badge";
    private static String KEY_LAST_LAUNCH_TIME = "pref_last_launch_time";
    private static String KEY_LAST_REWARD_VIDEO_TIME = "pref_last_reward_videwo_time";
    private static String KEY_LOCAL_PUSH_START_TIME = "pref_key_local_push_start_time";
    private static String KEY_LOCAL_PUSH_STATUS = "pref_local_push_status";
    private static String KEY_RECOVER_TIME_FOR_STAR = "pref_recover_time_for_star";


    private static String KEY_VIBRATION = "pref_key_vibration";
    private static String KEY_NOTIFICATION_ON = "pref_key_gacha_notification";
    private static String KEY_SOUND_ON = "pref_key_sound_enable";


    // Status values double as day counts. After 28 the status holds the last day threshold reached
    // (43, 58, ...), because LocalPushHelper stores status + 15.
    public static int PUSH_STATUS_NONE = 0;
    public static int PUSH_STATUS_1DAY = 1;
    public static int PUSH_STATUS_3DAYS = 3;
    public static int PUSH_STATUS_7DAYS = 7;
    public static int PUSH_STATUS_14DAYS = 14;
    public static int PUSH_STATUS_28DAYS = 28;

    ////////////////////////////////////////////////////////////////////////////////////////
    // get
    ////////////////////////////////////////////////////////////////////////////////////////
    public boolean isDoubleTapEnabled() {
        // Double-tap counts as enabled until false is saved.
        return this.readBoolean(KEY_IS_ENABLE_DOBULETAP, true);
    }

    public boolean isVibrationEnabled() {
        return this.readBoolean(KEY_VIBRATION, false);
    }

    public boolean isFirstGameGacha() {
        return this.readBoolean(KEY_IS_FIRST_GAME_GACHA, true);
    }

    public boolean isGachaNotificationEnabled() {
        return this.readBoolean(KEY_NOTIFICATION_ON, true);
    }

    public boolean isSoundEnabled() {
        return this.readBoolean(KEY_SOUND_ON, true);
    }

    public int getWallpaper() {
        // The same literal key appears in setWallpaper, so the two must change together.
        return this.readInt("pref_key_wallpaper", 0);
    }

    public int getContinuouslyLose() {
        return this.readInt(KEY_CONTINUOUSLY_LOSE, 0);
    }

    // Returns 100 when no brightness has been stored.
    public int getBrightness() {
        return this.readInt(KEY_BRIGHTNESS, 100);
    }

    public int getFilterType() { return this.readInt(KEY_FILTER_TYPE, 0);}

    // Returns 4 when no value has been stored.
    public int getGameGachaStar() { return this.readInt(KEY_GAME_GACHA_STAR, 4);}

    public boolean isWallpaperBadge() { return this.readBoolean(KEY_WALLPAPER_BADGE, false);}

    public String getInstallReferrer() {
        // Returns "organic" until setInstallReferrer stores another value.
        return this.readString(KEY_INSTALL_REFERRER, "organic");
    }

    public long getLastLaunchTime() { return this.readLong(KEY_LAST_LAUNCH_TIME, 0);}

    public long getLastRewardVideoTime() { return this.readLong(KEY_LAST_REWARD_VIDEO_TIME, 0);}

    // Holds a System.currentTimeMillis value. LocalPushHelper.isDaysElapsed measures days from it,
    // and an unset 0 makes every threshold count as reached.
    public long getLocalPushStartTime() {
        return this.readLong(AppPreferences.KEY_LOCAL_PUSH_START_TIME, 0);
    }

    // Starts at PUSH_STATUS_NONE (0), so the first push trigger takes the install branch in
    // LocalPushHelper.onPushTriggered.
    public int getLocalPushStatus() { return this.readInt(KEY_LOCAL_PUSH_STATUS, 0);}

    public String getBonusStamp() {
        // Holds four bonus stamp IDs joined by commas, written by LocalPushHelper.saveBonusIds.
        // The default contains no comma, so readBonusIds returns null for it.
        return this.readString(KEY_4BOUNS_STAMP, "");
    }

    public long getRecoverTimeForStar() {
        return this.readLong(KEY_RECOVER_TIME_FOR_STAR, 0);
    }

    ////////////////////////////////////////////////////////////////////////////////////////
    // set
    ////////////////////////////////////////////////////////////////////////////////////////
    public void setDoubleTapEnabled(boolean v) {
        this.saveBoolean(KEY_IS_ENABLE_DOBULETAP, v);
    }

    public void setSoundEnabled(boolean v) {
        this.saveBoolean(KEY_SOUND_ON, v);
    }

    public void setVibrationEnabled(boolean v) {
        this.saveBoolean(KEY_VIBRATION, v);
    }

    public void setFirstGameGacha(boolean v) {
        this.saveBoolean(KEY_IS_FIRST_GAME_GACHA, v);
    }

    public void setWallpaper(int v) {
        this.saveInt("pref_key_wallpaper", v);
    }

    public void setContinuouslyLose(int v) {
        this.saveInt(KEY_CONTINUOUSLY_LOSE, v);
    }

    public void setBrightness(int value) {
        this.saveInt(KEY_BRIGHTNESS, value);
    }

    public void setFilterType(int value) { this.saveInt(KEY_FILTER_TYPE, value);}

    public void setGameGachaStar(int value) { this.saveInt(KEY_GAME_GACHA_STAR, value);}

    public void setWallpaperBadge(boolean value) { this.saveBoolean(KEY_WALLPAPER_BADGE, value);}

    public void setInstallReferrer(String referrer) {this.saveString(KEY_INSTALL_REFERRER, referrer); }

    public void setLastLaunchTime(long epoc) { this.saveLong(KEY_LAST_LAUNCH_TIME, epoc);}

    public void setLastRewardVideoTime(long epoc) { this.saveLong(KEY_LAST_REWARD_VIDEO_TIME, epoc);}

    public void setLocalPushStartTime(long epoc) {
        this.saveLong(AppPreferences.KEY_LOCAL_PUSH_START_TIME, epoc);
    }

    // LocalPushHelper.onPushTriggered stores the new status here before it shows each
    // notification.
    public void setLocalPushStatus(int status) { this.saveInt(KEY_LOCAL_PUSH_STATUS, status);}

    public void setBonusStamp(String value) {
        this.saveString(KEY_4BOUNS_STAMP, value);
    }

    public void setRecoverTimeForStar(long value) {
        this.saveLong(KEY_RECOVER_TIME_FOR_STAR, value);
    }

    ////////////////////////////////////////////////////////////////////////////////////////
    // util
    ////////////////////////////////////////////////////////////////////////////////////////
    public void saveInt(String key, int value) {
        // Each save opens its own editor and finishes it at once, so two saves in a row are two
        // separate writes rather than one batch.
        final Editor editor = this.prefs.edit();

        editor.putInt(key, value);
        this.commitEditor(editor);
    }

    public void saveLong(String key, long value) {
        final Editor editor = this.prefs.edit();

        editor.putLong(key, value);
        this.commitEditor(editor);
    }

    public void saveString(String key, String value) {
        final Editor editor = this.prefs.edit();

        editor.putString(key, value);
        this.commitEditor(editor);
    }

    public void saveBoolean(String key, boolean value) {
        final Editor editor = this.prefs.edit();

        editor.putBoolean(key, value);
        this.commitEditor(editor);
    }


    // Returns defaultValue when the key is absent. A key stored with a different type makes getInt
    // throw ClassCastException, and the same holds for the other read methods.
    public int readInt(String key, int defaultValue) {
        return this.prefs.getInt(key, defaultValue);
    }

    public long readLong(String key, long defaultValue) {
        return this.prefs.getLong(key, defaultValue);
    }

    public String readString(String key, String defaultValue) {
        return this.prefs.getString(key, defaultValue);
    }

    public boolean readBoolean(String key, boolean defaultValue) {
        return this.prefs.getBoolean(key, defaultValue);
    }

    // Neither path tells the caller about a failed write: apply reports nothing, and the boolean
    // that commit returns is not used here.
    private void commitEditor(Editor editor) {
        if(AppPreferences.useApply) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
}
