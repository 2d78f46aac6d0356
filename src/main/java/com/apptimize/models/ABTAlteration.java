package com.apptimize.models;

import haxe.lang.HxObject;

/**
 * One change that a range group applies, read from {"key": ..., "value": ...}.
 */
public class ABTAlteration extends HxObject {
	public ABTAlteration(Object json) {
		this.key = haxe.lang.Runtime.toString(haxe.lang.Runtime.getField(json, "key", true));
		this.value = haxe.lang.Runtime.getField(json, "value", true);
	}

	public String key;
	public Object value;
}
