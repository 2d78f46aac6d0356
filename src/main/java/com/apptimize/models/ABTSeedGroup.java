/*
 * Gives each user a fixed number within a seed group and uses it to route alteration selection and
 * SDK parameters to matching range groups. fromJSON builds the seed and range-group lists. seed()
 * combines shouldForceLegacyEncoding, computedSeedMaterial and a 30-bit extraction into that
 * number. selectAlterationsIntoArray and applySdkParameters first require the group's own filter
 * to match, then test the number against each range group in list order. Filter matching and URL
 * key provision come from the ABTFilterableObject parent.
 */
package com.apptimize.models;

import com.apptimize.ABTLogger;
import com.apptimize.filter.ABTFilterEnvironment;
import com.apptimize.support.properties.ABTConfigProperties;
import com.apptimize.util.ABTHash;

import haxe.Exception;
import haxe.io.Bytes;
import haxe.lang.EmptyObject;
import haxe.root.Array;
import haxe.root.Std;

public class ABTSeedGroup extends com.apptimize.filter.ABTFilterableObject {
	/**
	 * The parent is also built empty and no JSON is read, so rangeGroups and seeds start as null.
	 */
	public ABTSeedGroup(EmptyObject empty) {
		super(haxe.lang.EmptyObject.EMPTY);
	}

	public ABTSeedGroup(Object json) {
		super(haxe.lang.EmptyObject.EMPTY);
		ABTSeedGroup.__hx_ctor_apptimize_models_ABTSeedGroup(this, json);
	}

	/**
	 * The parent's initialiser runs before fromJSON, and fromJSON in turn calls the parent's
	 * fromJSON before it reads this group's lists.
	 */
	protected static void __hx_ctor_apptimize_models_ABTSeedGroup(ABTSeedGroup group, Object json) {
		com.apptimize.filter.ABTFilterableObject.__hx_ctor_apptimize_filter_ABTFilterableObject(group);
		group.fromJSON(json);
	}

	/**
	 * Kept in JSON order; selection and parameter application walk the list in this order.
	 */
	public Array<ABTRangeGroup> rangeGroups;
	/**
	 * Order matters: computedSeedMaterial concatenates in this order, and
	 * shouldForceLegacyEncoding reads the list positionally.
	 */
	public Array<ABTSeed> seeds;

	/**
	 * Both lists are replaced with new arrays on every call, so reloading drops earlier entries. A
	 * missing or null key gives an empty list rather than null.
	 */
	@Override
	public void fromJSON(Object json) {
		super.fromJSON(json);
		this.rangeGroups = new Array<ABTRangeGroup>();
		if (haxe.lang.Runtime.getField(json, "rangeGroups", true) != null) {
			Array<Object> jsonArray = ((Array<Object>) (haxe.lang.Runtime.getField(json, "rangeGroups", true)));
			int index = 0;
			while ((index < jsonArray.length)) {
				Object rangeGroupJson = jsonArray.__get(index);
				index = (index + 1);
				this.rangeGroups.push(new ABTRangeGroup(rangeGroupJson));
			}
		}
		this.seeds = new Array<ABTSeed>();
		if (haxe.lang.Runtime.getField(json, "seeds", true) != null) {
			Array<Object> jsonArray = ((Array<Object>) (haxe.lang.Runtime.getField(json, "seeds", true)));
			int index = 0;
			while ((index < jsonArray.length)) {
				Object seedJson = jsonArray.__get(index);
				index = (index + 1);
				this.seeds.push(new ABTSeed(seedJson));
			}
		}
	}

	/**
	 * Each seed's material is appended in list order and the concatenation is hashed again.
	 * Reordering seeds changes every user's seed. A seed without material adds nothing, and an empty
	 * seed list hashes zero bytes.
	 */
	public Bytes computedSeedMaterial(ABTFilterEnvironment environment, boolean forceLegacy) {
		// Any throwable from a seed, including a rethrown decode error, is wrapped by
		// Exception.thrown below.
		try {
			haxe.io.BytesBuffer joinedMaterial = new haxe.io.BytesBuffer();
			{
				Array<ABTSeed> seedList = this.seeds;
				int index = 0;
				while ((index < seedList.length)) {
					ABTSeed seed = seedList.__get(index);
					index = (index + 1);
					Bytes bytes = seed.computedSeedMaterial(environment, forceLegacy);
					if (bytes != null) {
						// Writes straight into the buffer's underlying stream. A null from a seed,
						// such as a non-guid seed with no value, adds nothing.
						joinedMaterial.b.write(bytes.b, 0, bytes.length);
					}
				}
			}
			// The joined material is hashed again, so even a single seed yields the hash of its
			// own hash.
			return ABTHash.Sha1(joinedMaterial.getBytes());
		} catch (java.lang.Throwable e) {
			throw (java.lang.RuntimeException) Exception.thrown(e);
		}
	}

	public int seed(ABTFilterEnvironment environment) {
		// Legacy mode is decided once per call and drives both the material and which log message
		// is written.
		boolean legacy = this.shouldForceLegacyEncoding(environment);
		Bytes seedMaterial = this.computedSeedMaterial(environment, legacy);
		int seedMaterialLength = seedMaterial.length;
		// Returns 0 instead of failing, and that 0 is then tested against the range groups like
		// any other seed.
		if (seedMaterialLength < 4) {
			ABTLogger.e("User ID length too short for seed: " + seedMaterialLength + ".", new haxe.lang.DynamicObject(new String[]{"className", "fileName", "methodName"}, new java.lang.Object[]{"com.apptimize.models.ABTSeedGroup", "src/apptimize/models/ABTSeedGroup.hx", "seed"}, new String[]{"lineNumber"}, new double[]{65.0}));
			return 0;
		}
		// convert the last 4 bytes to a big-endian 32-bit integer and take the lower 30 bits
		int pos = seedMaterialLength - 4;
		// Example: trailing bytes DE AD BE EF give 0xDEADBEEF, which the mask turns into
		// 0x1EADBEEF = 514703087. The mask keeps every result in 0..1073741823, so it is never
		// negative.
		int seed = ((seedMaterial.b[pos + 3] & 0xff) | (seedMaterial.b[pos + 2] & 0xff) << 8 | (seedMaterial.b[pos + 1] & 0xff) << 16 | (seedMaterial.b[pos] & 0xff) << 24) & 0x3FFFFFFF;
		if (legacy) {
			ABTLogger.v("Using Legacy seed for user: " + environment.getAnonID() + ":" + environment.getUserID() + ": " + seed + ".", new haxe.lang.DynamicObject(new String[]{"className", "fileName", "methodName"}, new java.lang.Object[]{"com.apptimize.models.ABTSeedGroup", "src/apptimize/models/ABTSeedGroup.hx", "seed"}, new String[]{"lineNumber"}, new double[]{78.0}));
		} else {
			ABTLogger.v("Got seed for user: " + environment.getAnonID() + ":" + environment.getUserID() + ": " + seed + ".", new haxe.lang.DynamicObject(new String[]{"className", "fileName", "methodName"}, new java.lang.Object[]{"com.apptimize.models.ABTSeedGroup", "src/apptimize/models/ABTSeedGroup.hx", "seed"}, new String[]{"lineNumber"}, new double[]{80.0}));
		}
		return seed;
	}

	public void selectAlterationsIntoArray(ABTFilterEnvironment environment, Array<ABTAlteration> selectedAlterations, boolean areCachedEnrollmentsStale) {
		Object groupFilterResult = this.performFilterMatchingWithEnvironment(environment);
		// Compared by reference against the enum constant. Any other result returns with
		// selectedAlterations untouched.
		if (haxe.lang.Runtime.getField(groupFilterResult, "result", true) != com.apptimize.filter.ABTFilterResult.ABTFilterResultTrue) {
			return;
		}
		// The flag is overwritten with what computeNewOverrideState derives from this group's
		// filter result, and that value goes to the selected range groups.
		areCachedEnrollmentsStale = this.computeNewOverrideState(areCachedEnrollmentsStale, groupFilterResult);
		int seed = this.seed(environment);
		ABTLogger.v("Calculated seed for user " + environment.getAnonID() + ":" + environment.getUserID() + ": " + seed + ".", new haxe.lang.DynamicObject(new String[]{"className", "fileName", "methodName"}, new java.lang.Object[]{"com.apptimize.models.ABTSeedGroup", "src/apptimize/models/ABTSeedGroup.hx", "selectAlterationsIntoArray"}, new String[]{"lineNumber"}, new double[]{97.0}));
		{
			Array<ABTRangeGroup> rangeGroupList = this.rangeGroups;
			int index = 0;
			while ((index < rangeGroupList.length)) {
				ABTRangeGroup rangeGroup = rangeGroupList.__get(index);
				index = (index + 1);
				// Unselected range groups are still visited, always with the stale flag forced to
				// true; selected ones get the flag computed above.
				if (rangeGroup.isSelectedBySeed(seed)) {
					rangeGroup.selectAlterationsIntoArray(environment, selectedAlterations, areCachedEnrollmentsStale);
				} else {
					rangeGroup.selectAlterationsIntoArray(environment, selectedAlterations, true);
				}
			}
		}
	}

	/**
	 * Exposes the range groups as URL key providers through the parent's asUrlProviders.
	 */
	@Override
	public Array<Object> getUrlKeyProviders() {
		return asUrlProviders(this.rangeGroups);
	}

	/**
	 * Uses the same filter gate and seed as selectAlterationsIntoArray. No stale flag is passed
	 * here, and range groups the seed does not select are skipped.
	 */
	public void applySdkParameters(ABTSdkParameters parameters, ABTFilterEnvironment environment) {
		Object groupFilterResult = this.performFilterMatchingWithEnvironment(environment);
		if (haxe.lang.Runtime.getField(groupFilterResult, "result", true) != com.apptimize.filter.ABTFilterResult.ABTFilterResultTrue) {
			return;
		}
		int seed = this.seed(environment);
		{
			Array<ABTRangeGroup> rangeGroupList = this.rangeGroups;
			int index = 0;
			while ((index < rangeGroupList.length)) {
				ABTRangeGroup rangeGroup = rangeGroupList.__get(index);
				index = (index + 1);
				if (rangeGroup.isSelectedBySeed(seed)) {
					rangeGroup.applySdkParameters(parameters, environment);
				}
			}
		}
	}

	/**
	 * Legacy is chosen only when a marker seed exists and the number after it is below the
	 * configured minimum. Example: seeds [constant "experiment", constant "5"] with a configured
	 * minimum of 10 give exponentSeedMax 5, so legacy is true. Without a marker seed the result is
	 * always false.
	 */
	public boolean shouldForceLegacyEncoding(ABTFilterEnvironment environment) {
		boolean legacy = false;
		boolean usesNewConstants = false;
		int exponentSeedMax = 0;
		{
			Array<ABTSeed> seedList = this.seeds;
			int index = 0;
			while ((index < seedList.length)) {
				ABTSeed seed = seedList.__get(index);
				index = (index + 1);
				// A marker is a "constant" seed valued "experiment", "feature flag" or "feature
				// config". Seeds before the first marker are never parsed.
				if (haxe.lang.Runtime.valEq("constant", seed.type) && (haxe.lang.Runtime.valEq("experiment", seed.value) || haxe.lang.Runtime.valEq("feature flag", seed.value) || haxe.lang.Runtime.valEq("feature config", seed.value))) {
					usesNewConstants = true;
				} else if (usesNewConstants && exponentSeedMax == 0) {
					Object value = Std.parseInt(seed.value);
					if (!haxe.lang.Runtime.eq(value, null)) {
						exponentSeedMax = haxe.lang.Runtime.toInt(value);
					}
				}
			}
		}
		// If a marker was seen but no number followed, exponentSeedMax stays 0, so legacy holds
		// whenever this configured minimum is positive.
		int minExponentSeedConfigValue = haxe.lang.Runtime.toInt(ABTConfigProperties.sharedInstance().valueForProperty(ABTConfigProperties.APPTIMIZE_MAXEXP_SEED_KEY));
		//  if the maximum seed is at least the configured minimum, we are into the new range and don't need to do legacy encoding
		//  otherwise use legacy encoding.
		if (usesNewConstants && exponentSeedMax < minExponentSeedConfigValue) {
			legacy = true;
		}
		return legacy;
	}

	/**
	 * Values assigned by name are cast unchecked to the list types, so wrong element types show up
	 * only when elements are read.
	 */
	@Override
	public Object __hx_setField(String field, Object value, boolean handleProperties) {
		if (field != null) {
			switch (field) {
				case "rangeGroups":
					this.rangeGroups = ((Array<ABTRangeGroup>) (value));
					return value;
				case "seeds":
					this.seeds = ((Array<ABTSeed>) (value));
					return value;
				default:
					break;
			}
		}
		return super.__hx_setField(field, value, handleProperties);
	}

	/**
	 * Methods come back as closures bound to this group. The two lists come back as the field
	 * references themselves, so changes made through them change this group.
	 */
	@Override
	public Object __hx_getField(String field, boolean throwErrors, boolean isCheck, boolean handleProperties) {
		if (field != null) {
			switch (field) {
				case "fromJSON":
					return (new haxe.lang.Closure(this, "fromJSON"));
				case "rangeGroups":
					return this.rangeGroups;
				case "shouldForceLegacyEncoding":
					return (new haxe.lang.Closure(this, "shouldForceLegacyEncoding"));
				case "getUrlKeyProviders":
					return (new haxe.lang.Closure(this, "getUrlKeyProviders"));
				case "seed":
					return (new haxe.lang.Closure(this, "seed"));
				case "seeds":
					return this.seeds;
				case "selectAlterationsIntoArray":
					return (new haxe.lang.Closure(this, "selectAlterationsIntoArray"));
				case "applySdkParameters":
					return (new haxe.lang.Closure(this, "applySdkParameters"));
				case "computedSeedMaterial":
					return (new haxe.lang.Closure(this, "computedSeedMaterial"));
				default:
					break;
			}
		}
		return super.__hx_getField(field, throwErrors, isCheck, handleProperties);
	}

	/**
	 * Dispatch first matches the name's String.hashCode and then confirms with equals, because
	 * different names can share a hash. fromJSON and getUrlKeyProviders go through slowCallField
	 * instead of a direct call.
	 */
	@Override
	public Object __hx_invokeField(String field, Object[] dynargs) {
		switch (field.hashCode()) {
			case -395476140:
			if (field.equals("shouldForceLegacyEncoding")) {
				return this.shouldForceLegacyEncoding(((com.apptimize.filter.ABTFilterEnvironment) (dynargs[0])));
			}
			break;
			case -1244981358:
			if (field.equals("fromJSON")) {
				return haxe.lang.Runtime.slowCallField(this, field, dynargs);
			}
			break;
			case 3526257:
			if (field.equals("seed")) {
				return this.seed(((com.apptimize.filter.ABTFilterEnvironment) (dynargs[0])));
			}
			break;
			case 577780129:
			if (field.equals("selectAlterationsIntoArray")) {
				this.selectAlterationsIntoArray(((com.apptimize.filter.ABTFilterEnvironment) (dynargs[0])), ((Array<ABTAlteration>) (dynargs[1])), haxe.lang.Runtime.toBool((Boolean) (dynargs[2])));
				return null;
			}
			break;
			case 1131284726:
			if (field.equals("applySdkParameters")) {
				this.applySdkParameters(((ABTSdkParameters) (dynargs[0])), ((com.apptimize.filter.ABTFilterEnvironment) (dynargs[1])));
				return null;
			}
			break;
			case 1910521445:
			if (field.equals("computedSeedMaterial")) {
				return this.computedSeedMaterial(((com.apptimize.filter.ABTFilterEnvironment) (dynargs[0])), haxe.lang.Runtime.toBool((Boolean) (dynargs[1])));
			}
			break;
			case -159436324:
			if (field.equals("getUrlKeyProviders")) {
				return haxe.lang.Runtime.slowCallField(this, field, dynargs);
			}
			break;
		}
		return super.__hx_invokeField(field, dynargs);
	}

	/**
	 * Adds this class's two data fields before the parent adds its own.
	 */
	@Override
	public void __hx_getFields(Array<String> baseArr) {
		baseArr.push("seeds");
		baseArr.push("rangeGroups");
		super.__hx_getFields(baseArr);
	}

}
