package com.apptimize.filter;

import haxe.lang.EmptyObject;
import haxe.lang.HxObject;
import haxe.root.Array;

/**
 * A model with filters read from JSON, each {"property": name, "value": expected, "override": true
 * or absent}, matched against a filter environment.
 */
public class ABTFilterableObject extends HxObject {
	public ABTFilterableObject(EmptyObject empty) {
		super(empty);
	}

	protected static void __hx_ctor_apptimize_filter_ABTFilterableObject(ABTFilterableObject object) {
		object.filters = new Array<Object>();
	}

	public Array<Object> filters;

	public void fromJSON(Object json) {
		this.filters = new Array<Object>();
		Array<Object> jsonArray = ((Array<Object>) (haxe.lang.Runtime.getField(json, "filters", false)));
		if (jsonArray != null) {
			int index = 0;
			while ((index < jsonArray.length)) {
				this.filters.push(jsonArray.__get(index));
				index = (index + 1);
			}
		}
	}

	/**
	 * "result" is true when every filter's property equals its value (or there are no filters),
	 * false when any differs, and unknown when none differs but a property has no value.
	 * "override" is true when the result is true and a filter is marked override.
	 */
	public Object performFilterMatchingWithEnvironment(ABTFilterEnvironment environment) {
		ABTFilterResult result = ABTFilterResult.ABTFilterResultTrue;
		boolean override = false;
		int index = 0;
		while ((index < this.filters.length)) {
			Object filter = this.filters.__get(index);
			index = (index + 1);
			String actual = environment.valueForProperty(haxe.lang.Runtime.toString(haxe.lang.Runtime.getField(filter, "property", true)), ABTFilterPropertySource.ABTFilterPropertySourcePrefixed);
			if (actual == null) {
				result = ABTFilterResult.ABTFilterResultUnknown;
			} else if (!haxe.lang.Runtime.valEq(actual, haxe.lang.Runtime.toString(haxe.lang.Runtime.getField(filter, "value", true)))) {
				result = ABTFilterResult.ABTFilterResultFalse;
				break;
			}
			override = override || java.lang.Boolean.TRUE.equals(haxe.lang.Runtime.getField(filter, "override", false));
		}
		return new haxe.lang.DynamicObject(new String[]{"override", "result"}, new java.lang.Object[]{override && result == ABTFilterResult.ABTFilterResultTrue, result}, new String[]{}, new double[]{});
	}

	/**
	 * A filter result with "override" set forces the user in: cached enrollments no longer count
	 * as stale.
	 */
	public boolean computeNewOverrideState(boolean areCachedEnrollmentsStale, Object filterResult) {
		if (haxe.lang.Runtime.toBool((Boolean) (haxe.lang.Runtime.getField(filterResult, "override", true)))) {
			return false;
		}
		return areCachedEnrollmentsStale;
	}

	/**
	 * The objects below this one whose filters a caller walks; none here.
	 */
	public Array<Object> getUrlKeyProviders() {
		return new Array<Object>();
	}

	public static <T> Array<Object> asUrlProviders(Array<T> list) {
		Array<Object> providers = new Array<Object>();
		int index = 0;
		while ((index < list.length)) {
			providers.push(list.__get(index));
			index = (index + 1);
		}
		return providers;
	}
}
