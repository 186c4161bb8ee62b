/*
 * Keeps static state that init sets: the application context and the chosen locale, which stays
 * English until init runs. The locale getters read that field. Feature flags are read through the
 * caller's context via resourceOf, so they work at any time. The edition switches go through
 * flag() on the stored context and fail with a NullPointerException before init. Several public
 * methods are plain aliases of one another.
 */
package com.pelrotia.app.grade5.math.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.pelrotia.app.grade5.math.R;

import java.util.Locale;

/**
 * The app's locale (French or English) and the edition switches. The switches are bool
 * resources of res/values/edition.xml, so each edition's path is chosen by setting them.
 * init(Context), called by Application, keeps the application context for the methods that take
 * none.
 */
public class LocaleUtil {

    /**
     * resourceOf maps each constant to its own bool resource.
     */
    public enum FeatureFlag {
        AMAZON_MODE,
        FOLLOW_US_ENABLED,
        LITE_BRANDING,
        NEWSLETTER_POPUP,
        NOTICE_WARNINGS,
        POWER_UPS_ENABLED,
        SCHOOL_MODE,
        SHARE_ENABLED,
        SINGLE_CONTENT_MODE,
        SPEECH_SYNTHESIS_ON
    }

    public enum StringKey {
        APPLICATION_NAME,
        APPLICATION_UID
    }

    public enum AppString {
        APPLICATION_NAME
    }

    /**
     * Null until init runs; flag() and getApplicationName dereference it.
     */
    private static Context appContext;
    /**
     * Stays English before init and for any device language other than French.
     */
    private static Locale locale = Locale.ENGLISH;

    /**
     * Keeps the application context and picks the locale: Locale.FRANCE for a French device,
     * Locale.ENGLISH otherwise (callers compare with those constants).
     */
    public static void init(Context context) {
        // Keeping the application context avoids holding an Activity in a static field. If
        // getApplicationContext returns null, the given context is stored instead.
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
        // Only the language is compared, so a device set to fr_CA also gets Locale.FRANCE.
        Locale current = appContext.getResources().getConfiguration().locale;
        locale = current != null && "fr".equals(current.getLanguage()) ? Locale.FRANCE : Locale.ENGLISH;
    }

    /**
     * Sets the app's locale on the context's resources.
     */
    public static void applyLocale(Context context) {
        Resources res = context.getResources();
        // Copies the current configuration so that only the locale changes, then applies it to
        // that Resources object.
        Configuration config = new Configuration(res.getConfiguration());
        config.locale = getLocale();
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    public static Locale getLocale() {
        return locale;
    }

    public static Locale getCurrentLocale() {
        return locale;
    }

    public static String getLanguage() {
        return locale.getLanguage();
    }

    public static String getLocaleCode() {
        return locale.toString();
    }

    public static boolean isDefaultLocale() {
        // Comparing by identity works because locale is only ever assigned the two constants.
        return locale == Locale.ENGLISH;
    }

    public static boolean isFrench() {
        return locale == Locale.FRANCE;
    }

    public static boolean isFrenchLocale() {
        return isFrench();
    }

    // It opens every pack (ContentItem.isDirectlyUsable), so it is no setting: no locale is restricted here.
    public static boolean isRestrictedLocale() {
        return false;
    }

    public static boolean isSupportedRegion() {
        // Reads through the stored context, so init must have run.
        return flag(R.bool.edition_supported_region);
    }

    // features

    public static boolean isEnabled(Context context, FeatureFlag feature) {
        // Uses the given context rather than the stored one, so feature flags can be read before
        // init.
        return context.getResources().getBoolean(resourceOf(feature));
    }

    public static boolean isFeatureEnabled(Context context, FeatureFlag feature) {
        return isEnabled(context, feature);
    }

    public static boolean isFeatureOn(Context context, FeatureFlag feature) {
        return isEnabled(context, feature);
    }

    public static boolean hasFeature(Context context, FeatureFlag feature) {
        return isEnabled(context, feature);
    }

    private static int resourceOf(FeatureFlag feature) {
        // The default branch covers SPEECH_SYNTHESIS_ON. A constant with no case of its own would
        // also map to that resource.
        switch (feature) {
            case AMAZON_MODE: return R.bool.edition_amazon_mode;
            case FOLLOW_US_ENABLED: return R.bool.edition_follow_us_enabled;
            case LITE_BRANDING: return R.bool.edition_lite_branding;
            case NEWSLETTER_POPUP: return R.bool.edition_newsletter_popup;
            case NOTICE_WARNINGS: return R.bool.edition_notice_warnings;
            case POWER_UPS_ENABLED: return R.bool.edition_power_ups_enabled;
            case SCHOOL_MODE: return R.bool.edition_school_mode;
            case SHARE_ENABLED: return R.bool.edition_share_enabled;
            case SINGLE_CONTENT_MODE: return R.bool.edition_single_content_mode;
            default: return R.bool.edition_speech_synthesis_on;
        }
    }

    // strings

    public static String getString(Context context, StringKey key) {
        // Any key other than APPLICATION_UID gives the application name.
        return context.getString(key == StringKey.APPLICATION_UID ? R.string.application_uid : R.string.application_name);
    }

    public static String getValue(Context context, StringKey key) {
        return getString(context, key);
    }

    public static String getAppString(Context context, AppString key) {
        // The key is not read; the enum's single constant always gives the application name.
        return context.getString(R.string.application_name);
    }

    public static String getApplicationName() {
        // Needs init, since it goes through the stored context.
        return appContext.getString(R.string.application_name);
    }

    // edition

    private static boolean flag(int id) {
        // Every edition switch below goes through here. Before init, appContext is null and this
        // throws a NullPointerException.
        return appContext.getResources().getBoolean(id);
    }

    public static boolean allowsPrepackaged() {
        // Like each switch below, it returns the edition.xml value as set for the build, with no
        // further logic.
        return flag(R.bool.edition_allows_prepackaged);
    }

    public static boolean useExpansionFile() {
        return flag(R.bool.edition_use_expansion_file);
    }

    public static boolean needsExpansion() {
        return flag(R.bool.edition_needs_expansion);
    }

    public static boolean usesDownloadScreens() {
        return flag(R.bool.edition_uses_download_screens);
    }

    public static boolean useObbCheck() {
        return flag(R.bool.edition_use_obb_check);
    }

    public static boolean isSingleContentApp() {
        return flag(R.bool.edition_single_content_app);
    }

    public static boolean isContentResetEnabled() {
        return flag(R.bool.edition_content_reset_enabled);
    }

    public static boolean isThemeStore() {
        return flag(R.bool.edition_theme_store);
    }

    public static boolean isFullVersionStore() {
        return flag(R.bool.edition_full_version_store);
    }

    public static boolean isNoAdsStore() {
        return flag(R.bool.edition_no_ads_store);
    }

    public static boolean isFreeVersion() {
        return flag(R.bool.edition_free_version);
    }

    public static boolean isFullVersion() {
        return flag(R.bool.edition_full_version);
    }

    public static boolean useFullVersionLabel() {
        return flag(R.bool.edition_use_full_version_label);
    }

    public static boolean isRatingDisabled() {
        return flag(R.bool.edition_rating_disabled);
    }

    public static boolean hasHomeScreen() {
        return flag(R.bool.edition_has_home_screen);
    }
}
