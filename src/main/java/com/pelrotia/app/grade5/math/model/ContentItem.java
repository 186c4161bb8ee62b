/*
 * Describes a downloadable content package: its identity, URLs, install and version data,
 * prepackaging details and two licence keys held in encoded form. As an AdLoader it exposes the
 * download id and the download URL, and loading it passes the item to DownloadTask.create. The
 * access checks build on each other: isUnlocked reads the global licence flags and the days
 * remaining on key A from LicenseClient. isDirectlyUsable adds the free-package rule and a locale
 * check. The checkedAt value also serves as an expiry marker, which resetCheckedAt sets to -1.
 */
package com.pelrotia.app.grade5.math.model;

import android.content.Context;
import android.os.Handler;

import com.pelrotia.app.grade5.math.util.LocaleUtil;
import com.pelrotia.app.grade5.math.util.Preferences;
import com.pelrotia.app.grade5.math.util.download.DownloadItem;
import com.pelrotia.app.grade5.math.util.download.DownloadTask;
import com.pelrotia.app.grade5.math.util.license.LicenseClient;
import com.pelrotia.app.grade5.math.util.security.codec.KeyCodec;
import com.pelrotia.app.grade5.math.util.billing.AppStartup;

public class ContentItem implements AdLoader {
    private long rowId;
    private String name;
    private String packageName;
    private String uid;
    private boolean installed;
    private String updateUrl;
    private String downloadUrl;
    private long downloadId;
    /**
     * Both keys are stored after KeyCodec.encode; read them through the getDecoded methods.
     */
    private String encodedKeyA;
    private String encodedKeyB;
    private float version;
    private int priority;
    private long checkedAt;
    private long prepackagedSize = 0;
    /**
     * The defaults, size 0 and time -1, both fail the isPrepackaged test.
     */
    private long prepackagedTime = -1;

    public long getCheckedAt() {
        return checkedAt;
    }

    /**
     * Returns the value just stored, so a caller can set it and use it in one expression.
     */
    public long setCheckedAt(long checkedAt) {
        this.checkedAt = checkedAt;
        return checkedAt;
    }

    @Override
    public DownloadItem load(Handler handler) {
        return DownloadTask.create(this, handler);
    }

    public void setVersion(float version) {
        this.version = version;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public boolean isPrepackaged(Context ctx) {
        // Needs a positive size, a time of 0 or more, and the PREPACKAGED_ENABLED preference,
        // which is read with true as its default.
        return ((getPrepackagedSize() > 0L) && (getPrepackagedTime() > -1L)
                && Preferences.getInstance(ctx).getBoolean(Preferences.PrefKey.PREPACKAGED_ENABLED, true));
    }

    @Override
    public long getId() {
        // The loader id is the download id, not rowId.
        return downloadId;
    }

    public long getRowId() {
        return rowId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getName() {
        return name;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    @Override
    public String getLabel() {
        return getDownloadUrl();
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public String getDisplayName() {
        String displayName = getName();
        // For example, "Fractions (Part 2)" becomes "Fractions \n(Part 2)"; the name is left
        // unchanged when there is no "(" or when the first ")" comes before the first "(".
        int start = getName().indexOf("(");
        int end = getName().indexOf(")");
        // Put the parenthesised part on its own line
        if ((start > -1) && (end > start)) {
            StringBuffer sb = new StringBuffer(getName());
            displayName = sb.insert(start, "\n").toString();
        }
        return displayName;
    }

    public void setPrepackagedSize(long prepackagedSize) {
        this.prepackagedSize = prepackagedSize;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public float getVersion() {
        return version;
    }

    public void setPrepackagedTime(long prepackagedTime) {
        this.prepackagedTime = prepackagedTime;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setEncodedKeyA(String encodedKeyA) {
        // Stores the encoded form of the argument; getDecodedKeyA reverses it.
        this.encodedKeyA = KeyCodec.encode(encodedKeyA);
    }

    public void setEncodedKeyB(String encodedKeyB) {
        this.encodedKeyB = KeyCodec.encode(encodedKeyB);
    }

    public boolean isInstalled() {
        return installed;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public String getUid() {
        return uid;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isFree() {
        // True only for a non-null package name ending in "_free", e.g. "math_free" but not
        // "math_free_v2".
        return (packageName != null) && packageName.endsWith("_free");
    }

    public boolean isUnlocked() {
        // The null checks guard the Boolean unboxing; any one of the three sources is enough, and
        // the key check runs only when both flags are null or false.
        boolean unlocked =
                ((LicenseClient.licensed != null) && LicenseClient.licensed)
                        || ((AppStartup.enabled != null) && AppStartup.enabled)
                        || LicenseClient.daysUntil(getDecodedKeyA()) > 0;
        return unlocked;
    }

    public boolean isDirectlyUsable() {
        // Evaluated left to right with short-circuiting, so isUnlocked and the locale check run
        // only for packages that are not free.
        boolean usable = isFree() || isUnlocked() || LocaleUtil.isRestrictedLocale();
        return usable;
    }

    public String getDecodedKeyA() {
        return KeyCodec.decode(encodedKeyA);
    }

    public String getDecodedKeyB() {
        return KeyCodec.decode(encodedKeyB);
    }

    public long getPrepackagedSize() {
        return prepackagedSize;
    }

    public int getPriority() {
        // Negative priorities are clamped, so -3 is reported as 0 while 5 stays 5.
        return (priority > 0) ? priority : 0;
    }

    public long getPrepackagedTime() {
        return prepackagedTime;
    }

    public boolean isExpired() {
        // Any negative checkedAt, including the -1 set by resetCheckedAt, marks the item expired;
        // 0 does not.
        return getCheckedAt() < 0L;
    }

    public void resetCheckedAt() {
        setCheckedAt(-1L);
    }

    public String getPackageNameValue() {
        return getPackageName();
    }

    public boolean isLicenseActive() {
        // With a null decoded key, both isLicenseActive and isTrialEnded return false; otherwise
        // they split on whether daysUntil is above 0 or at most 0.
        String keyA = getDecodedKeyA();
        return (keyA != null) && (LicenseClient.daysUntil(keyA) > 0);
    }

    public boolean isTrialEnded() {
        String keyA = getDecodedKeyA();
        return (keyA != null) && (LicenseClient.daysUntil(keyA) <= 0);
    }

    @Override
    public String toString() {
        String result = "Content name: <" + getName() + "> ";
        result += "Uid <" + getUid() + "> ";
        result += "Version <" + getVersion() + ">";
        result += "IsInstalled<" + isInstalled() + "> ";
        result += "update URL <" + getUpdateUrl() + "> ";
        result += "download URL <" + getDownloadUrl() + ">";
        return result;
    }

}
