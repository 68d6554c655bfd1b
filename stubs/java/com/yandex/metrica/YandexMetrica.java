// Stand-in for AppMetrica (the served SDK throws on the app's placeholder API key, which stops the
// app's start under Robolectric): it keeps the reported events in memory, in order.
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class YandexMetrica {
    private static YandexMetricaConfig activeConfig;
    private static final List<Map.Entry<String, Map<String, Object>>> events = new ArrayList<>();

    private YandexMetrica() {
    }

    public static synchronized void activate(Context context, YandexMetricaConfig config) {
        activeConfig = config;
    }

    /**
     * Does nothing in this stub, unlike AppMetrica, which tracks the app's activities as sessions.
     */
    public static void enableActivityAutoTracking(Application application) {
    }

    public static synchronized void reportEvent(String eventName, Map<String, Object> attributes) {
        if (activeConfig != null) {
            events.add(new AbstractMap.SimpleEntry<>(eventName, attributes));
        }
    }

    /** The events reported since activation, oldest first. */
    public static synchronized List<Map.Entry<String, Map<String, Object>>> getReportedEvents() {
        return new ArrayList<>(events);
    }
}
