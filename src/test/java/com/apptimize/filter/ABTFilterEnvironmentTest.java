/*
 * Checks that injectPropsInUrlTemplate percent-encodes each value, including ã, spaces and
 * slashes, and returns null when a placeholder such as {country} names no property.
 */
package com.apptimize.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class ABTFilterEnvironmentTest {
	@Test
	void injectPropsInUrlTemplateEncodesValuesAndRefusesMissingOnes() {
		ABTFilterEnvironment environment = new ABTFilterEnvironment("user", "anon", haxe.Json.parse("{\"city\": \"São Paulo\", \"path\": \"a/b\"}"));
		// The slash in a/b becomes %2F, so a value cannot add path segments.
		assertEquals("https://host/S%C3%A3o%20Paulo/x?p=a%2Fb", environment.injectPropsInUrlTemplate("https://host/{city}/x?p={path}"));
		assertNull(environment.injectPropsInUrlTemplate("https://host/{city}/{country}"));
	}
}
