package com.apptimize.models;

import haxe.ds.StringMap;

/**
 * The SDK parameters applied for a user, by name.
 */
public class ABTSdkParameters {
	public StringMap<Object> values = new StringMap<Object>();
}
