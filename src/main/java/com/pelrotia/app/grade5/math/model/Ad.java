/*
 * Common contract letting ad types report campaign, capping state and target URL.
 */
package com.pelrotia.app.grade5.math.model;

public interface Ad {
    long getCampaignId();
    void setCappingLeft(int cappingLeft);
    int getCappingLeft();
    boolean isCapped();
    String getUrl();
}
