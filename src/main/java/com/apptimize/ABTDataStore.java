package com.apptimize;

import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * What the SDK keeps between runs, in the preferences node of its package: the app key, the
 * anonymous user ID, and the result logs not yet sent, one entry each.
 */
public class ABTDataStore {
	private static final String APP_KEY = "appKey";
	private static final String ANON_USER_ID_KEY = "anonUserId";
	private static final String PENDING_LOG_PREFIX = "pendingLog.";

	private static Preferences store() {
		return Preferences.userNodeForPackage(ABTDataStore.class);
	}

	public static String getAppKey() {
		return store().get(APP_KEY, null);
	}

	public static void setAppKey(String appKey) {
		store().put(APP_KEY, appKey);
	}

	public static String getAnonUserId() {
		return store().get(ANON_USER_ID_KEY, null);
	}

	public static void setAnonUserId(String anonUserId) {
		store().put(ANON_USER_ID_KEY, anonUserId);
	}

	/**
	 * Stores a result log's JSON body until it is sent.
	 */
	public static void addPendingLog(String body) {
		store().put(PENDING_LOG_PREFIX + UUID.randomUUID(), body);
	}

	/**
	 * The pending result logs, by the key that removePendingLog takes.
	 */
	public static Map<String, String> getPendingLogs() {
		Preferences store = store();
		Map<String, String> logs = new TreeMap<String, String>();
		try {
			for (String key : store.keys()) {
				if (key.startsWith(PENDING_LOG_PREFIX)) {
					logs.put(key, store.get(key, null));
				}
			}
		} catch (BackingStoreException e) {
			throw new RuntimeException(e);
		}
		return logs;
	}

	public static void removePendingLog(String key) {
		store().remove(key);
	}

	/**
	 * Drops the app key, the anonymous user ID and the pending result logs.
	 */
	public static void clear() {
		try {
			store().clear();
		} catch (BackingStoreException e) {
			throw new RuntimeException(e);
		}
	}
}
