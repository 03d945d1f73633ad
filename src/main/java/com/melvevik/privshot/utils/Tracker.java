/*
 * Static wrapper over Google Analytics with two trackers, one for app events and one for service
 * events, both built from XML resources. init must run before any tracking call. Each event passes
 * through getEventBuilder, which sets custom dimension 1 to the current plan. The gallery helpers
 * add counts as custom metrics: 1 photos taken, 2 videos taken, 3 photos imported, 4 videos
 * imported, 5 device deletions, 6 cloud deletions, 7 exports.
 */
package com.melvevik.privshot.utils;

import android.app.Application;

import com.melvevik.privshot.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;

public class Tracker {

    private static GoogleAnalytics mAnalytics;
    private static com.google.android.gms.analytics.Tracker mTracker;
    private static com.google.android.gms.analytics.Tracker mServiceTracker;
    private static final String TAG = "TrackerManager";

    public static void init(Application application) {
        mAnalytics = GoogleAnalytics.getInstance(application);
        mAnalytics.enableAutoActivityReports(application);
        mTracker = mAnalytics.newTracker(R.xml.tracker);
        mTracker.enableAdvertisingIdCollection(true);
        mServiceTracker = mAnalytics.newTracker(R.xml.tracker_service);
        mServiceTracker.enableAdvertisingIdCollection(true);
    }

    public static void trackEvent(String category, String action) {
        // The shorter overloads default to an empty label and a value of 0.
        trackEvent(category, action, "", 0);
    }

    public static void trackEvent(String category, String action, String label) {
        trackEvent(category, action, label, 0);
    }

    public static void trackEvent(String category, String action, String label, long value) {
        HitBuilders.EventBuilder builder = getEventBuilder(category, action).setLabel(label).
                setValue(value);
        mTracker.send(builder.build());
    }
    /**
     * Same event shape as trackEvent, but sent through the service tracker.
     */
    public static void trackServiceEvent(String category, String action, String label, long value) {
        HitBuilders.EventBuilder builder = getEventBuilder(category, action).setLabel(label).
                setValue(value);
        mServiceTracker.send(builder.build());
    }

    /**
     * The event value is always 1 per call, and the counts travel in the label and metrics. With a
     * stored user, videoCount 2, imageCount 0 and record true, the label is "[storage][videoTaken
     * 2]" and metric 2 is 2.
     */
    public static void trackFileAdded(int videoCount, int imageCount, boolean record) {
        HitBuilders.EventBuilder builder = getEventBuilder("Gallery", "File added").
                setValue(1);
        // The prefix records only whether any UserInfo is stored.
        String label = Preferences.getUserInfo() != null ? "[storage]" : "[none]";
        if (videoCount > 0) {
            if (record) {
                label = label + "[videoTaken " + videoCount + "]";
                builder.setCustomMetric(2, videoCount);
            } else {
                label = label + "[videoImported " + videoCount + "]";
                builder.setCustomMetric(4, videoCount);
            }
        }
        if (imageCount > 0) {
            if (record) {
                label = label + "[photoTaken " + imageCount + "]";
                builder.setCustomMetric(1, imageCount);
            } else {
                label = label + "[photoImported " + imageCount + "]";
                builder.setCustomMetric(3, imageCount);
            }
        }
        builder.setLabel(label);
        mTracker.send(builder.build());
    }

    public static void trackFileDeleted(boolean isCloud, int number) {
        HitBuilders.EventBuilder builder = getEventBuilder("Gallery", "File deleted").
                setValue(number);
        if (isCloud) {
            builder.setLabel("Cloud");
            builder.setCustomMetric(6, number);
        } else {
            builder.setLabel("Device");
            builder.setCustomMetric(5, number);
        }
        mTracker.send(builder.build());
    }

    public static void trackFileExported(int number) {
        HitBuilders.EventBuilder builder = getEventBuilder("Gallery", "File exported").
                setValue(number);
        builder.setCustomMetric(7, number);
        mTracker.send(builder.build());
    }

    private static HitBuilders.EventBuilder getEventBuilder(String category, String action) {
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder(category, action);
        String plan = Preferences.getPlan();
        // "none" stands in when no user or plan is stored.
        eventBuilder.setCustomDimension(1, plan == null ? "none" : plan);
        return eventBuilder;
    }
}
