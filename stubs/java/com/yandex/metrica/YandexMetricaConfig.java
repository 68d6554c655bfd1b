// Stand-in for AppMetrica's config (the served SDK throws on the app's placeholder API key, which
// stops the app's start under Robolectric): only the members the app calls.
package com.yandex.metrica;

public final class YandexMetricaConfig {
    public final String apiKey;

    private YandexMetricaConfig(String apiKey) {
        this.apiKey = apiKey;
    }

    /**
     * The key is kept unchecked here; AppMetrica rejects a malformed key.
     */
    public static Builder newConfigBuilder(String apiKey) {
        return new Builder(apiKey);
    }

    public static final class Builder {
        private final String apiKey;

        Builder(String apiKey) {
            this.apiKey = apiKey;
        }

        public YandexMetricaConfig build() {
            return new YandexMetricaConfig(apiKey);
        }
    }
}
