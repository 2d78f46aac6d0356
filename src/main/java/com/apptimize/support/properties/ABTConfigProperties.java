package com.apptimize.support.properties;

import haxe.ds.StringMap;

/**
 * The SDK's settings, by key. Each is read when it is used, so a changed value takes effect at its
 * next use.
 */
public class ABTConfigProperties {
	/** The lowest experiment seed maximum that needs no legacy seed encoding. */
	public static final String APPTIMIZE_MAXEXP_SEED_KEY = "apptimize_maxexp_seed";
	/** Where result logs are posted. */
	public static final String RESULTS_URL_KEY = "results_url";
	/** How many threads post result logs. */
	public static final String RESULT_POST_THREAD_COUNT_KEY = "result_post_thread_count";

	private static final ABTConfigProperties instance = new ABTConfigProperties();

	public static ABTConfigProperties sharedInstance() {
		return instance;
	}

	private final StringMap<Object> properties = new StringMap<Object>();

	private ABTConfigProperties() {
		properties.set(APPTIMIZE_MAXEXP_SEED_KEY, 0);
		properties.set(RESULTS_URL_KEY, "http://localhost:8080/results");
		properties.set(RESULT_POST_THREAD_COUNT_KEY, 1);
	}

	public Object valueForProperty(String key) {
		return properties.get(key);
	}

	public void setProperty(String key, Object value) {
		properties.set(key, value);
	}
}
