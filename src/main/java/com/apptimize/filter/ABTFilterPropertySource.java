package com.apptimize.filter;

public enum ABTFilterPropertySource {
	/** The property name is given with its prefix and looked up as it is. */
	ABTFilterPropertySourcePrefixed
}
