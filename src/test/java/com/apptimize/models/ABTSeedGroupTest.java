/*
 * Tests ABTSeedGroup through a helper that builds a group from the given seeds and filters plus
 * two range groups. The low group covers seeds below 536870912 and the high group covers seeds
 * from there up to 1073741824; each has one alteration and a half SDK parameter. Environments
 * always carry plan pro. The tests cover how seeds are derived, that only the selected half
 * contributes alterations and parameters, how group filters and the override flag gate selection,
 * and that dynamic field and method access give the typed results.
 */
package com.apptimize.models;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apptimize.filter.ABTFilterEnvironment;
import com.apptimize.support.properties.ABTConfigProperties;

import haxe.root.Array;

import org.junit.jupiter.api.Test;

class ABTSeedGroupTest {
	private static final String GUID = "0f8fad5b-d9cb-469f-a165-70867728950e";

	private static ABTSeedGroup group(String seeds, String filters) {
		return new ABTSeedGroup(haxe.Json.parse("{\"seeds\": " + seeds + ", \"filters\": " + filters + ", \"rangeGroups\": ["
				+ "{\"range\": [0, 536870912], \"alterations\": [{\"key\": \"low\", \"value\": 1}], \"sdkParameters\": {\"half\": \"low\"}},"
				+ " {\"range\": [536870912, 1073741824], \"alterations\": [{\"key\": \"high\", \"value\": 2}], \"sdkParameters\": {\"half\": \"high\"}}]}"));
	}

	private static ABTFilterEnvironment environment(String userID, String anonID) {
		return new ABTFilterEnvironment(userID, anonID, haxe.Json.parse("{\"plan\": \"pro\"}"));
	}

	/**
	 * Joins the selected alteration keys, so "" means nothing was selected and "low" or "high"
	 * names the range group that was.
	 */
	private static String selected(ABTSeedGroup group, boolean areCachedEnrollmentsStale) {
		Array<ABTAlteration> alterations = new Array<ABTAlteration>();
		group.selectAlterationsIntoArray(environment(null, GUID), alterations, areCachedEnrollmentsStale);
		String keys = "";
		for (int index = 0; index < alterations.length; index++) {
			keys += alterations.__get(index).key;
		}
		return keys;
	}

	@Test
	void seedsFollowTheGuidAndLegacyRules() {
		ABTSeedGroup guidGroup = group("[{\"type\": \"guid\"}]", "[]");
		// The seed ignores hyphens and letter case in the GUID.
		assertEquals(guidGroup.seed(environment(null, GUID)), guidGroup.seed(environment(null, GUID.replace("-", "").toUpperCase())));
		// A string that is not hex still yields a seed inside the range groups' span.
		int fallback = guidGroup.seed(environment(null, "zzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzz"));
		assertTrue(fallback >= 0 && fallback < 1073741824);
		// A constant seed with no value, placed before the GUID, leaves the seed unchanged.
		assertEquals(guidGroup.seed(environment(null, GUID)), group("[{\"type\": \"constant\"}, {\"type\": \"guid\"}]", "[]").seed(environment(null, GUID)));

		ABTSeedGroup legacyGroup = group("[{\"type\": \"constant\", \"value\": \"experiment\"}, {\"type\": \"constant\", \"value\": \"5\"}, {\"type\": \"guid\"}]", "[]");
		ABTFilterEnvironment user = environment(GUID, "anon");
		try {
			// With the configured maximum of 10 above the constant "5", legacy encoding is forced;
			// at 5 it is not, and the seed changes.
			ABTConfigProperties.sharedInstance().setProperty(ABTConfigProperties.APPTIMIZE_MAXEXP_SEED_KEY, 10);
			assertTrue(legacyGroup.shouldForceLegacyEncoding(user));
			int legacySeed = legacyGroup.seed(user);
			ABTConfigProperties.sharedInstance().setProperty(ABTConfigProperties.APPTIMIZE_MAXEXP_SEED_KEY, 5);
			assertFalse(legacyGroup.shouldForceLegacyEncoding(user));
			assertNotEquals(legacySeed, legacyGroup.seed(user));
		} finally {
			// Restores the default 0, since the shared properties outlast this test.
			ABTConfigProperties.sharedInstance().setProperty(ABTConfigProperties.APPTIMIZE_MAXEXP_SEED_KEY, 0);
		}
	}

	@Test
	void alterationsComeFromTheSelectedRangeGroupOnceTheGroupFilterMatches() {
		String seeds = "[{\"type\": \"guid\"}]";
		String expected = group(seeds, "[]").seed(environment(null, GUID)) < 536870912 ? "low" : "high";
		assertEquals("", selected(group(seeds, "[{\"property\": \"plan\", \"value\": \"free\"}]"), false));
		// A property that the environment lacks gives an unknown result, which selects nothing,
		// just like a mismatch.
		assertEquals("", selected(group(seeds, "[{\"property\": \"country\", \"value\": \"BR\"}]"), false));
		assertEquals(expected, selected(group(seeds, "[{\"property\": \"plan\", \"value\": \"pro\"}]"), false));
		// A matching override filter lets stale cached enrollments still select the alteration;
		// without override, as the next assertion shows, stale enrollments select nothing.
		assertEquals(expected, selected(group(seeds, "[{\"property\": \"plan\", \"value\": \"pro\", \"override\": true}]"), true));
		assertEquals("", selected(group(seeds, "[{\"property\": \"plan\", \"value\": \"pro\"}]"), true));
	}

	@Test
	void onlyTheSelectedRangeGroupsSdkParametersApply() {
		ABTSeedGroup group = group("[{\"type\": \"guid\"}]", "[]");
		ABTSdkParameters parameters = new ABTSdkParameters();
		group.applySdkParameters(parameters, environment(null, GUID));
		// Only the selected half's value is set, not the other group's.
		assertEquals(group.seed(environment(null, GUID)) < 536870912 ? "low" : "high", parameters.values.get("half"));
	}

	@Test
	void dynamicAccessMatchesTypedCalls() {
		ABTSeedGroup group = group("[{\"type\": \"guid\"}]", "[]");
		ABTFilterEnvironment environment = environment(null, GUID);
		// Runtime.getField returns the same seeds object as the field, and callField returns the
		// same seed as the typed call.
		assertSame(group.seeds, haxe.lang.Runtime.getField(group, "seeds", true));
		assertEquals(group.seed(environment), haxe.lang.Runtime.callField(group, "seed", new Object[]{environment}));
	}
}
