/*
 * Describes an interstitial ad that implements Ad and carries campaign and capping data, a URL, a
 * density value and three image sizes. pickImage chooses one image size from the DisplayUtils
 * device checks. isValid combines capping and cappingLeft to decide whether the ad may still be
 * shown. A capping of zero or less counts as uncapped.
 */
package com.pelrotia.app.grade5.math.model;

import com.pelrotia.app.grade5.math.util.ui.DisplayUtils;

public class InterstitialAd2 implements Ad{
    private long id;
    private long campaignId;
    private String imageSmall;
    private String imageMedium;
    private String imageLarge;
    private String url;
    private double density;
    private int capping;
    private int cappingLeft;

    @Override
    public long getCampaignId() {
        return this.campaignId;
    }

    public void setDensity(double density){
        this.density = density;
    }

    @Override
    public void setCappingLeft(int cappingLeft){
        this.cappingLeft = cappingLeft;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImageSmall(String imageSmall) {
        this.imageSmall = imageSmall;
    }

    @Override
    public int getCappingLeft(){
        return this.cappingLeft;
    }

    public void setCapping(int capping){
        this.capping = capping;
    }

    public void setCampaignId(long campaignId) {
        this.campaignId = campaignId;
    }

    public void setImageMedium(String imageMedium) {
        this.imageMedium = imageMedium;
    }

    public void setImageLarge(String imageLarge) {
        this.imageLarge = imageLarge;
    }

    @Override
    public boolean isCapped(){
        // Capping is the configured limit; zero or a negative value means uncapped, and isValid
        // then ignores cappingLeft.
        return getCapping() > 0;
    }

    @Override
    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getId() {
        return id;
    }

    public String getImageSmall() {
        return imageSmall;
    }

    public String getImageMedium() {
        return imageMedium;
    }

    public String getImageLarge() {
        return imageLarge;
    }


    public double getDensity(){
        return density;
    }

    public int getCapping(){
        return capping;
    }

    public boolean isValid(){
        // With capping 5 and cappingLeft 0 the ad is invalid. With capping 0 it is valid even when
        // cappingLeft is 0 or negative.
        return !isCapped() || getCappingLeft() > 0;
    }

    public String pickImage(){
        // The tablet check runs first, so a device reported as both tablet and phone gets the
        // large image; a device that is neither gets the medium one.
        return DisplayUtils.isTablet() ? getImageLarge() :
            DisplayUtils.isPhone() ? getImageSmall() : getImageMedium();

    }

    @Override
    public String toString() {
        // Fields are labelled by their getter names, and density, capping and cappingLeft are
        // included.
        return "InterstitialAd" +
                " getId < " + getId() +
                " > getAdCampaignId < " + getCampaignId() +
                " > getImageLarge < " + getImageLarge() +
                " > getImageMedium < " + getImageMedium() +
                " > getImageSmall < " + getImageSmall() +
                " > getUrl < " + getUrl() +
                " > getDensity < " + getDensity() +
                " > getCapping < " + getCapping() +
                " > getCappingLeft < " + getCappingLeft() +
                " > ";
    }
}
