/*
 * Parses one range group from JSON and, for a seed and a filter environment, says whether the
 * group applies and what it contributes. The constructor sets up the inherited filters before the
 * overriding fromJSON reads range, alterations and sdkParameters. The caller picks the group with
 * isSelectedBySeed, then uses the two apply methods to add its alterations and parameters; the
 * group's own filters gate both.
 */
package com.apptimize.models;

import com.apptimize.filter.ABTFilterEnvironment;
import com.apptimize.filter.ABTFilterResult;

import haxe.root.Array;
import haxe.root.Reflect;

/**
 * The seeds from "range"[0] up to "range"[1] (excluded), with the alterations and SDK parameters
 * that they get once the group's own filters match.
 */
public class ABTRangeGroup extends com.apptimize.filter.ABTFilterableObject {
	public ABTRangeGroup(Object json) {
		super(haxe.lang.EmptyObject.EMPTY);
		// The static helper sets up the inherited filters array; the fromJSON call below then
		// replaces it with the parsed filters.
		com.apptimize.filter.ABTFilterableObject.__hx_ctor_apptimize_filter_ABTFilterableObject(this);
		this.fromJSON(json);
	}

	public int rangeStart;
	public int rangeEnd;
	public Array<ABTAlteration> alterations;
	public Object sdkParameters;

	@Override
	public void fromJSON(Object json) {
		super.fromJSON(json);
		Array<Object> range = ((Array<Object>) (haxe.lang.Runtime.getField(json, "range", true)));
		this.rangeStart = haxe.lang.Runtime.toInt(range.__get(0));
		this.rangeEnd = haxe.lang.Runtime.toInt(range.__get(1));
		this.alterations = new Array<ABTAlteration>();
		Array<Object> jsonArray = ((Array<Object>) (haxe.lang.Runtime.getField(json, "alterations", false)));
		if (jsonArray != null) {
			int index = 0;
			while ((index < jsonArray.length)) {
				this.alterations.push(new ABTAlteration(jsonArray.__get(index)));
				index = (index + 1);
			}
		}
		this.sdkParameters = haxe.lang.Runtime.getField(json, "sdkParameters", false);
	}

	public boolean isSelectedBySeed(int seed) {
		// Half-open: with range [0, 536870912], seed 536870912 is not selected here but by a group
		// that starts at 536870912.
		return this.rangeStart <= seed && seed < this.rangeEnd;
	}

	private boolean filtersMatch(ABTFilterEnvironment environment) {
		// An unknown result, from a property with no value, counts as no match.
		return haxe.lang.Runtime.getField(this.performFilterMatchingWithEnvironment(environment), "result", true) == ABTFilterResult.ABTFilterResultTrue;
	}

	/**
	 * Stale cached enrollments add nothing.
	 */
	public void selectAlterationsIntoArray(ABTFilterEnvironment environment, Array<ABTAlteration> selectedAlterations, boolean areCachedEnrollmentsStale) {
		// Staleness is checked first, so the filters are not evaluated then; matching alterations
		// are appended to whatever the array already holds.
		if (areCachedEnrollmentsStale || !this.filtersMatch(environment)) {
			return;
		}
		int index = 0;
		while ((index < this.alterations.length)) {
			selectedAlterations.push(this.alterations.__get(index));
			index = (index + 1);
		}
	}

	/**
	 * A value set here replaces one that an earlier range group set.
	 */
	public void applySdkParameters(ABTSdkParameters parameters, ABTFilterEnvironment environment) {
		if (this.sdkParameters == null || !this.filtersMatch(environment)) {
			return;
		}
		Array<String> names = Reflect.fields(this.sdkParameters);
		int index = 0;
		while ((index < names.length)) {
			String name = names.__get(index);
			index = (index + 1);
			// For example, refresh 60 set by an earlier group becomes 30 if this group sets 30.
			parameters.values.set(name, Reflect.field(this.sdkParameters, name));
		}
	}
}
