package com.apptimize.filter;

import com.apptimize.ABTLogger;

import haxe.root.EReg;

/**
 * The user that filters and seeds are evaluated for: a user ID (null for an anonymous user), the
 * anonymous ID, and a dynamic object from property name to value.
 */
public class ABTFilterEnvironment {
	private final String userID;
	private final String anonID;
	private final Object properties;

	public ABTFilterEnvironment(String userID, String anonID, Object properties) {
		this.userID = userID;
		this.anonID = anonID;
		this.properties = properties;
	}

	public String getUserID() {
		return this.userID;
	}

	public String getAnonID() {
		return this.anonID;
	}

	/**
	 * The property's value as a string, or null when there is no such property.
	 */
	public String valueForProperty(String key, ABTFilterPropertySource source) {
		return haxe.lang.Runtime.toString(haxe.lang.Runtime.getField(this.properties, key, false));
	}

	/**
	 * Replaces each {name} in the template with the URL-encoded value of that property. Returns
	 * null when any property has no value.
	 */
	public String injectPropsInUrlTemplate(String template) {
		boolean[] missingSome = new boolean[]{false};
		String url = new EReg("\\{([^}]*)\\}", "g").map(template, new ABTFilterEnvironment_injectPropsInUrlTemplate_184__Fun(missingSome, this));
		if (missingSome[0]) {
			ABTLogger.w("Missing properties in URL template: " + url, new haxe.lang.DynamicObject(new String[]{"className", "fileName", "methodName"}, new java.lang.Object[]{"com.apptimize.filter.ABTFilterEnvironment", "src/apptimize/filter/ABTFilterEnvironment.hx", "injectPropsInUrlTemplate"}, new String[]{"lineNumber"}, new double[]{184.0}));
			return null;
		}
		return url;
	}
}
