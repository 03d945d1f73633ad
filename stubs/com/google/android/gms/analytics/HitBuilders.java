/* Plain stand-in for Google Analytics' HitBuilders: an event hit is a map of its fields. */
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Gathers event fields in an ordered map that build copies.
 */
public final class HitBuilders {
    public static class EventBuilder {
        private final Map<String, String> mHit = new LinkedHashMap<>();

        public EventBuilder(String category, String action) {
            // Plain key names here, unlike the library's "&ec"-style keys.
            mHit.put("category", category);
            mHit.put("action", action);
        }

        public EventBuilder setLabel(String label) {
            mHit.put("label", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            mHit.put("value", Long.toString(value));
            return this;
        }

        public EventBuilder setCustomDimension(int index, String dimension) {
            mHit.put("cd" + index, dimension);
            return this;
        }

        public EventBuilder setCustomMetric(int index, float metric) {
            mHit.put("cm" + index, Float.toString(metric));
            return this;
        }

        public Map<String, String> build() {
            return new LinkedHashMap<>(mHit);
        }
    }
}
