// Stand-in for Google Mobile Ads (play-services-ads): AdSize, the banner formats the app picks from.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize("BANNER");
    public static final AdSize FULL_BANNER = new AdSize("FULL_BANNER");
    public static final AdSize LEADERBOARD = new AdSize("LEADERBOARD");

    private final String name;

    private AdSize(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
