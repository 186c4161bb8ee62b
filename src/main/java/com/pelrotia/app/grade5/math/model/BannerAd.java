/*
 * Models a banner ad with three image URLs for different AdSize values, a target URL, a density,
 * and a pair of capping counters. getImageForSize picks the image for a given AdSize. isCapped and
 * isAvailable read capping and cappingLeft to decide whether the banner is still allowed to show.
 */
package com.pelrotia.app.grade5.math.model;

import com.google.android.gms.ads.AdSize;

public class BannerAd {
    private long id;
    private long adCampaignId;
    private String imageLarge;
    private String imageMedium;
    private String imageSmall;
    /**
     * A value of 0 or less means uncapped; cappingLeft matters only when capping is positive.
     */
    private int capping;
    private int cappingLeft;
    private String url;
    private double density;

    public long getId() {
        return id;
    }

    public String getImageForSize(AdSize adSize) {
        // LEADERBOARD gets the large image and FULL_BANNER the medium one; any other size, such as
        // BANNER, falls through to the small image.
        return adSize.equals(AdSize.LEADERBOARD) ?
                getImageLarge() : adSize.equals(AdSize.FULL_BANNER) ?
                getImageMedium() : getImageSmall();
    }

    public void setDensity(double density) {
        this.density = density;
    }

    public void setCapping(int capping) {
        this.capping = capping;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImageSmall(String url) {
        this.imageSmall = url;
    }

    public long getAdCampaignId() {
        return adCampaignId;
    }

    public void setCappingLeft(int cappingLeft) {
        this.cappingLeft = cappingLeft;
    }

    public void setAdCampaignId(long adCampaignId) {
        this.adCampaignId = adCampaignId;
    }

    public void setImageMedium(String url) {
        this.imageMedium = url;
    }

    public String getImageSmall() {
        return imageSmall;
    }

    public void setImageLarge(String url) {
        this.imageLarge = url;
    }

    public String getImageMedium() {
        return imageMedium;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageLarge() {
        return imageLarge;
    }

    public String getUrl() {
        return url;
    }

    public int getCapping() {
        return capping;
    }

    public int getCappingLeft() {
        return cappingLeft;
    }

    public boolean isCapped() {
        return (getCapping() > 0);
    }

    public boolean isAvailable() {
        // For example, capping 3 with cappingLeft 0 is unavailable, capping 3 with cappingLeft 2
        // is available, and capping 0 is available whatever cappingLeft holds.
        return (!isCapped() || (getCappingLeft() > 0));
    }

    public double getDensity() {
        return density;
    }

    @Override
    public String toString() {
        String result = "BannerAd getId < " + getId() + " > "
                + "getAdCampaignId < " + getAdCampaignId() + " > "
                + "getImageLarge < " + getImageLarge() + " > "
                + "getImageMedium < " + getImageMedium() + " > "
                + "getImageSmall < " + getImageSmall() + " > "
                + "getCapping < " + getCapping() + " > "
                + "getCappingLeft < " + getCappingLeft() + " > "
                + "getUrl < " + getUrl() + " > "
                + "getDensity < " + getDensity() + " > ";
        return result;
    }
}
