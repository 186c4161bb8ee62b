/*
 * Keeps the app's settings in one private SharedPreferences file, named from the package name plus
 * "_preferences". Each setter ends in write, which chooses the editor call from the value's
 * runtime type and removes the key on null. Getters read SharedPreferences directly, and each
 * supplies its own default for an unset key. Many public methods only forward to another one, so
 * different names read or write the same stored key. Nothing is cached in an instance beyond the
 * file handle.
 */
package com.pelrotia.app.grade5.math.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file. Enum keys are stored under their
 * name, so Key.LICENSE_CODE and PrefKey.LICENSE_CODE hit the same stored value. A preference
 * that callers know under several names (the selected content uid, the player id) has one
 * stored key.
 */
public class Preferences {

    /**
     * Most of these are read and written as booleans, but getString(PrefKey, String) reads one as
     * text. Reading a key with a type other than the one it was written with makes
     * SharedPreferences throw ClassCastException.
     */
    public enum PrefKey {
        APPLICATION_ACCESS_CHECKED,
        DL_PAUSED,
        FIRST_STARTUP,
        HAD_TEMPORARY_ACCESS,
        HAS_FINISHED_NOTICE_POPUP,
        HAS_FINISHED_PARENT_MAIL,
        LICENSE_CODE,
        LICENSE_EXPIRATION,
        MIGRATION_3_0,
        MIGRATION_3_1,
        POWER_UPS_POPUP,
        POWER_UP_EMAIL,
        PREPACKAGED_ENABLED,
        RULES_ACCEPTED,
        SCIENTIFIC_CALCULATOR,
        SHOULD_VALIDATE_LICENCE,
        SOUND_ENABLED,
        WIN_COINS_RATING
    }

    /**
     * Text keys for the license and the login, read with a null default by getString(Key).
     */
    public enum Key {
        LICENSE_CODE,
        LICENSE_EXPIRATION,
        LOGIN_USER,
        LOGIN_PASSWORD,
        LOGIN_EXPIRATION
    }

    /**
     * Read with an empty-string default, so an unset contest value comes back as "" rather than
     * null.
     */
    public enum PrefKey2 {
        CONTEST_EMAIL,
        CONTEST_PRIZE,
        CONTEST_TOKEN
    }

    /**
     * Read with a default of 0 when unset.
     */
    public enum LongKey {
        CONTEST_REWARD_DEADLINE
    }

    /**
     * putString and putContent write these keys in the same way.
     */
    public enum ContentKey {
        CONTENT_RACOLED,
        UPLOAD_PARENT_MAIL,
        GCM_REGISTRATION_ID
    }

    /**
     * These keys are lower case and the enum names are upper case, so the two kinds of key never
     * collide.
     */
    private static final String PLAYER_ID = "player_id";
    private static final String CONTENT_UID = "content_uid";
    private static final String TEXT_SIZE = "text_size";
    private static final String NOTATION = "notation";
    private static final String SPEECH_SYNTHESIS = "speech_synthesis";
    private static final String SOCIAL_NETWORK = "social_network";
    private static final String SHOW_TUTORIAL = "show_tutorial";
    private static final String RATING_STATE = "rating_state";
    private static final String PURCHASE_TOKEN = "purchase_token";
    private static final String MONTHLY_OPEN = "monthly_open";

    private final Context context;
    private final SharedPreferences prefs;

    private Preferences(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * A light view over the shared file; Android caches the file per process, so nothing is kept
     * here between calls.
     */
    public static Preferences getInstance(Context context) {
        // Holds the application context when there is one, so a kept Preferences does not keep the
        // calling screen alive. Falls back to the given context when getApplicationContext returns
        // null.
        Context app = context.getApplicationContext();
        return new Preferences(app != null ? app : context);
    }

    private void write(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        // A null value removes the key, so the next read returns that getter's default instead of
        // a stored null.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // A String, or any other type not matched above, is stored as its toString text and
            // can only be read back through a getString method.
            editor.putString(key, value.toString());
        }
        // apply makes the new value visible to reads at once and writes it to disk in the
        // background. A failed disk write is not reported here.
        editor.apply();
    }

    // booleans

    public boolean get(PrefKey key) {
        // An unset flag reads as false.
        return getBoolean(key.name(), false);
    }

    public boolean get(PrefKey key, boolean defaultValue) {
        return getBoolean(key.name(), defaultValue);
    }

    /**
     * Because the value is a Boolean object, passing null removes the flag. The same holds for set
     * and putBoolean.
     */
    public void put(PrefKey key, Boolean value) {
        write(key.name(), value);
    }

    public void set(PrefKey key, Boolean value) {
        write(key.name(), value);
    }

    public boolean getBoolean(PrefKey key) {
        return getBoolean(key.name(), false);
    }

    public boolean getBoolean(PrefKey key, boolean defaultValue) {
        return getBoolean(key.name(), defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void putBoolean(PrefKey key, Boolean value) {
        write(key.name(), value);
    }

    public void putBoolean(String key, Boolean value) {
        write(key, value);
    }

    // numbers

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        write(key, value);
    }

    /**
     * An unset "player_id" is the guest, whose row PlayerDao and PlayerListActivity keep under id 1.
     */
    public long getLong(String key) {
        // With nothing stored, getLong("player_id") gives 1 and getLong("monthly_open") gives 0.
        // getValue and retrieveData inherit the same default.
        return getLong(key, PLAYER_ID.equals(key) ? 1L : 0L);
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public long getLong(LongKey key) {
        return getLong(key.name(), 0L);
    }

    public void putLong(String key, long value) {
        write(key, value);
    }

    public void putLong(LongKey key, long value) {
        write(key.name(), value);
    }

    public long getValue(String key) {
        return getLong(key);
    }

    public long retrieveData(String key) {
        return getLong(key);
    }

    // strings

    public String getString(Key key) {
        // Null when unset.
        return getString(key, null);
    }

    public String getString(Key key, String defaultValue) {
        return prefs.getString(key.name(), defaultValue);
    }

    public String getString(PrefKey key, String defaultValue) {
        return prefs.getString(key.name(), defaultValue);
    }

    public String getString(PrefKey2 key) {
        return prefs.getString(key.name(), "");
    }

    public String getString(ContentKey key, String defaultValue) {
        return prefs.getString(key.name(), defaultValue);
    }

    public void putString(Key key, String value) {
        write(key.name(), value);
    }

    public void putString(PrefKey2 key, String value) {
        write(key.name(), value);
    }

    public void putString(ContentKey key, String value) {
        write(key.name(), value);
    }

    public void putContent(ContentKey key, String value) {
        write(key.name(), value);
    }

    // the selected content pack

    public String getSelectedUniqueId() {
        // Null until some uid is selected. getCurrentContent, getPlayerName and getPlayerKey all
        // return this same stored value.
        return prefs.getString(CONTENT_UID, null);
    }

    public String getCurrentContent() {
        return getSelectedUniqueId();
    }

    public String getPlayerName() {
        return getSelectedUniqueId();
    }

    public String getPlayerKey() {
        return getSelectedUniqueId();
    }

    public void selectContent(String uid) {
        // Passing null clears the selection, so getSelectedUniqueId returns null again.
        write(CONTENT_UID, uid);
    }

    public void setLastContent(String uid) {
        selectContent(uid);
    }

    public void setContentUid(String uid) {
        selectContent(uid);
    }

    public void setLastUpdatedId(String uid) {
        selectContent(uid);
    }

    public void setUserName(String uid) {
        selectContent(uid);
    }

    public void setUser(String user) {
        // Unlike setUserName, this writes Key.LOGIN_USER and leaves the selected content uid
        // untouched.
        putString(Key.LOGIN_USER, user);
    }

    /**
     * Folder of the selected pack, ending in "/".
     */
    public String getContentPath() {
        // Built from the selected uid, which is null when nothing has been selected.
        return FileUtils.getContentPath(context, getSelectedUniqueId());
    }

    public String getDataDirectory() {
        return getContentPath();
    }

    // display settings

    public int getTextSize() {
        // 18 when no size has been saved.
        return getInt(TEXT_SIZE, 18);
    }

    public int getFontSize() {
        return getTextSize();
    }

    public void setTextSize(int size) {
        putInt(TEXT_SIZE, size);
    }

    public boolean getCalculatorMode() {
        // True means the scientific calculator. An unset flag gives false.
        return getBoolean(PrefKey.SCIENTIFIC_CALCULATOR);
    }

    public void setCalculatorMode(boolean scientific) {
        putBoolean(PrefKey.SCIENTIFIC_CALCULATOR, scientific);
    }

    /**
     * "digit" or "letter".
     */
    public String getNotation() {
        // "digit" when unset.
        return prefs.getString(NOTATION, "digit");
    }

    public String getDisplayMode() {
        return getNotation();
    }

    public void setNotation(String notation) {
        write(NOTATION, notation);
    }

    public boolean isSpeechEnabled() {
        return getBoolean(SPEECH_SYNTHESIS, false);
    }

    public boolean isSpeechSynthesisOn() {
        return isSpeechEnabled();
    }

    public void setSpeechSynthesisOn(boolean on) {
        putBoolean(SPEECH_SYNTHESIS, on);
    }

    public boolean isSocialNetworkEnabled() {
        // Sharing counts as on until it is turned off.
        return getBoolean(SOCIAL_NETWORK, true);
    }

    public boolean isShareAllowed() {
        return isSocialNetworkEnabled();
    }

    public boolean isShareEnabled() {
        return isSocialNetworkEnabled();
    }

    public boolean isSharingAllowed() {
        return isSocialNetworkEnabled();
    }

    public void setSocialNetworkEnabled(boolean enabled) {
        putBoolean(SOCIAL_NETWORK, enabled);
    }

    public boolean shouldShowTutorial() {
        // The tutorial shows until setShowTutorial(false) is stored.
        return getBoolean(SHOW_TUTORIAL, true);
    }

    public void setShowTutorial(boolean show) {
        putBoolean(SHOW_TUTORIAL, show);
    }

    // rating, purchase and analytics stamps

    public String getPackState(String defaultValue) {
        // Shares the rating_state key with setRatingState, so pack state and rating state
        // overwrite each other.
        return prefs.getString(RATING_STATE, defaultValue);
    }

    public void setPackState(String state) {
        write(RATING_STATE, state);
    }

    public void setRatingState(String state) {
        setPackState(state);
    }

    public String getPurchaseToken() {
        // An empty string when no token is stored.
        return prefs.getString(PURCHASE_TOKEN, "");
    }

    public void setPurchaseToken(String token) {
        write(PURCHASE_TOKEN, token);
    }

    public long getLastMonthlyOpenTime() {
        // 0 when nothing is stored. The value is always written as a long through
        // setLastMonthlyOpenTime, so this read matches the stored type.
        return getLong(MONTHLY_OPEN, 0L);
    }

    public void setLastMonthlyOpenTime(long time) {
        putLong(MONTHLY_OPEN, time);
    }
}
