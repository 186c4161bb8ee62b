// Stand-in for Google Mobile Ads (play-services-ads): AdRequest and its Builder.
// It only keeps what the app asks for; no ad service reads it here.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AdRequest {

    private final boolean childDirected;
    private final List<String> testDevices;

    private AdRequest(Builder builder) {
        childDirected = builder.childDirected;
        testDevices = Collections.unmodifiableList(new ArrayList<String>(builder.testDevices));
    }

    public static final class Builder {
        private boolean childDirected;
        private final List<String> testDevices = new ArrayList<String>();

        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            this.childDirected = childDirected;
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
