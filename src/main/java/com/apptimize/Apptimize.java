package com.apptimize;

import java.util.UUID;

/**
 * The SDK's entry point.
 */
public class Apptimize {
	/**
	 * Starts the SDK for the given app key.
	 */
	public static void setup(String appKey) {
		new Apptimize_setup_407__Fun(appKey).__hx_invoke0_o();
	}

	/**
	 * Stores the app key, so that a later setup with another key clears the data kept for this
	 * one, then runs the internal setup.
	 */
	public static void _initialize(String appKey) {
		ABTDataStore.setAppKey(appKey);
		ApptimizeInternal._setup(new haxe.lang.Function(0, 0) {
			@Override
			public Object __hx_invoke0_o() {
				ABTLogger.i("Apptimize setup complete.", new haxe.lang.DynamicObject(new String[]{"className", "fileName", "methodName"}, new java.lang.Object[]{"com.apptimize.Apptimize", "src/apptimize/Apptimize.hx", "_initialize"}, new String[]{"lineNumber"}, new double[]{0.0}));
				return null;
			}
		});
	}

	/**
	 * The stored anonymous user ID; the first call makes a random one and stores it.
	 */
	public static String _getApptimizeAnonUserId() {
		String anonUserId = ABTDataStore.getAnonUserId();
		if (anonUserId == null) {
			anonUserId = UUID.randomUUID().toString();
			ABTDataStore.setAnonUserId(anonUserId);
		}
		return anonUserId;
	}

	public static String getApptimizeSDKPlatform() {
		return "Java";
	}

	/**
	 * The version that the build wrote into sdk.properties.
	 */
	public static String getApptimizeSDKVersion() {
		java.util.Properties properties = new java.util.Properties();
		try (java.io.InputStream input = Apptimize.class.getResourceAsStream("sdk.properties")) {
			properties.load(input);
		} catch (java.io.IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
		return properties.getProperty("version");
	}
}
