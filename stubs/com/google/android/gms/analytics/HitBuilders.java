// Stand-in for Google Analytics (play-services-analytics): HitBuilders, which turn a hit into the parameter
// map that Tracker.send takes. The keys are this stand-in's own: hitType, category, action, label, campaignUrl.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {
        private final Map<String, String> params = new HashMap<String, String>();

        public ScreenViewBuilder() {
            params.put(GoogleAnalytics.HIT_TYPE, "screenview");
        }

        /**
         * The real builder parses the URL's campaign parameters into separate fields; this stub
         * keeps the whole URL, unparsed, under campaignUrl.
         */
        public ScreenViewBuilder setCampaignParamsFromUrl(String url) {
            params.put("campaignUrl", url);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(params);
        }
    }

    public static class EventBuilder {
        private final Map<String, String> params = new HashMap<String, String>();

        public EventBuilder() {
            params.put(GoogleAnalytics.HIT_TYPE, "event");
        }

        public EventBuilder setCategory(String category) {
            params.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            params.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            params.put("label", label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(params);
        }
    }
}
