/*
 * Describes an ad shown at startup. It implements Ad with campaign, capping and URL data, and adds
 * two image sizes, a presentation code, a minimum playback value and a dismissed flag. The
 * presentation code alone decides isSkippable and isVideo. Together with the dismissed flag it
 * also decides isRewardable. isValid applies the same capping rule as InterstitialAd2: uncapped
 * ads are always valid, and capped ones are valid only while cappingLeft is positive.
 */
package com.pelrotia.app.grade5.math.model;

public class StartupAd implements Ad {

    private long id;

    private long campaignId;

    private int presentation;

    private int capping;
    private int cappingLeft;

    private String imageMedium;
    private String imageLarge;
    private String url;
    private boolean dismissed;

    private int minimumPlayback;

    @Override
    public long getCampaignId() {
        return this.campaignId;
    }

    @Override
    public void setCappingLeft( int cappingLeft){
        this.cappingLeft = cappingLeft;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDismissed(boolean dismissed) {
        this.dismissed = dismissed;
    }

    @Override
    public int getCappingLeft(){
        return this.cappingLeft;
    }

    public void setMinimumPlayback(int minimumPlayback) {
        this.minimumPlayback = minimumPlayback;
    }

    public void setCampaignId(long campaignId) {
        this.campaignId = campaignId;
    }

    public void setImageMedium(String imageMedium) {
        this.imageMedium = imageMedium;
    }

    public void setPresentation(int presentation) {
        this.presentation = presentation;
    }

    public void setImageLarge(String imageLarge) {
        this.imageLarge = imageLarge;
    }

    @Override
    public boolean isCapped(){
        return getCapping() > 0;
    }

    @Override
    public String getUrl() {
        return this.url;
    }

    public void setCapping(int capping){
        this.capping = capping;
    }


    public long getId() {
        return id;
    }

    public String getImageMedium() {
        return imageMedium;
    }

    public int getMinimumPlayback() {
        return minimumPlayback;
    }

    public int getPresentation() {
        return presentation;
    }

    public boolean isSkippable(){
        // Only presentation 1 is unskippable; 0, 2, 3, 4 and any other code are skippable.
        return presentation != 1;
    }

    public boolean isVideo(){
        // Codes 1 and 3 are video, so code 1 is an unskippable video and code 3 a skippable one.
        return presentation == 1 || presentation == 3;
    }

    public boolean isRewardable() {
        // Code 4 is rewardable until setDismissed(true) is called; after that this returns false.
        return presentation == 4 && !isDismissed();
    }

    public boolean isDismissed(){
        return this.dismissed;
    }

    public String getImageLarge() {
        return imageLarge;
    }


    public int getCapping(){
        return capping;
    }


    public boolean isValid(){
        // Capping 0 is valid whatever cappingLeft holds. Capping 3 with cappingLeft 0 is invalid,
        // and with cappingLeft 1 it is valid.
        return !isCapped() || getCappingLeft() > 0;
    }

    @Override
    public String toString() {
        // imageLarge, capping, cappingLeft and the dismissed flag are left out of this text.
        return "StartupAd" +
                " getId < " + getId() +
                " > getAdCampaignId < " + getCampaignId() +
                " > getImageMedium < " + getImageMedium() +
                " > getMinimumPlayback < " + getMinimumPlayback() +
                " > getUrl < " + getUrl() +
                " > getPresentation < " + getPresentation() +
                " > ";
    }
}
