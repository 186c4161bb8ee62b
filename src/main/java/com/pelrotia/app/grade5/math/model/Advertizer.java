/*
 * Holds an advertiser's id, its name and three social link strings, with plain getters and
 * setters; toString reports the id and the links but not the name.
 */
package com.pelrotia.app.grade5.math.model;

public class Advertizer {
    private long id;
    private String facebookUrl;
    private String googlePlusUrl;
    private String twitterUrl;
    private String name;

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setFacebookUrl(String url) {
        this.facebookUrl = url;
    }

    public String getFacebookUrl() {
        return this.facebookUrl;
    }

    public void setGooglePlusUrl(String url) {
        this.googlePlusUrl = url;
    }

    public String getGooglePlusUrl() {
        return this.googlePlusUrl;
    }

    public void setTwitterUrl(String url) {
        this.twitterUrl = url;
    }

    public String getTwitterUrl() {
        return this.twitterUrl;
    }

    @Override
    public String toString() {
        // Links that were never set appear as the text "null", because string concatenation
        // renders null that way.
        String result = "Advertizer getId < " + getId() + " > "
                + "getFacebookURL < " + getFacebookUrl() + " > "
                + "getGooglePlusURL < " + getGooglePlusUrl() + " > "
                + "getTwitterURL < " + getTwitterUrl() + " > ";
        return result;
    }
}
