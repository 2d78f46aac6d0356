/*
 * Runs the SDK end to end. It points the results URL at a local ResultsServer and stores one
 * unsent log under the same app key that setup then uses, so setup keeps the log and posts it. It
 * polls the store until it empties or about five seconds pass. It then parses a seed group whose
 * filter requires plan pro and whose two range groups split the seeds at 536870912, and prints the
 * seed, the selected alteration, the refresh parameter and a URL with encoded property values.
 */
package com.apptimize;

import com.apptimize.filter.ABTFilterEnvironment;
import com.apptimize.models.ABTAlteration;
import com.apptimize.models.ABTSdkParameters;
import com.apptimize.models.ABTSeedGroup;
import com.apptimize.stubs.ResultsServer;
import com.apptimize.support.properties.ABTConfigProperties;

import haxe.root.Array;

/**
 * Sets the SDK up against the stand-in results server, then selects alterations and SDK
 * parameters for the anonymous user from a seed group.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		ResultsServer server = new ResultsServer();
		ABTConfigProperties.sharedInstance().setProperty(ABTConfigProperties.RESULTS_URL_KEY, server.url());
		// What an earlier run under the same app key left unsent
		ABTDataStore.setAppKey("example-app-key");
		ABTDataStore.addPendingLog("{\"event\": \"purchase\", \"value\": 1}");
		Apptimize.setup("example-app-key");
		// At most 50 waits of 100 ms; the loop ends early once every log has been accepted and
		// removed.
		for (int wait = 0; wait < 50 && !ABTDataStore.getPendingLogs().isEmpty(); wait++) {
			Thread.sleep(100);
		}
		System.out.println("Results server received: " + server.received());
		server.stop();

		ABTSeedGroup group = new ABTSeedGroup(haxe.Json.parse("{\"seeds\": [{\"type\": \"guid\"}],"
				+ " \"filters\": [{\"property\": \"plan\", \"value\": \"pro\"}],"
				+ " \"rangeGroups\": ["
				+ "{\"range\": [0, 536870912], \"alterations\": [{\"key\": \"button\", \"value\": \"blue\"}], \"sdkParameters\": {\"refresh\": 60}},"
				+ " {\"range\": [536870912, 1073741824], \"alterations\": [{\"key\": \"button\", \"value\": \"green\"}], \"sdkParameters\": {\"refresh\": 30}}]}"));
		ABTFilterEnvironment environment = new ABTFilterEnvironment(null, Apptimize._getApptimizeAnonUserId(), haxe.Json.parse("{\"plan\": \"pro\", \"city\": \"São Paulo\"}"));
		System.out.println("Seed: " + group.seed(environment));
		Array<ABTAlteration> alterations = new Array<ABTAlteration>();
		group.selectAlterationsIntoArray(environment, alterations, false);
		for (int index = 0; index < alterations.length; index++) {
			System.out.println("Alteration: " + alterations.__get(index).key + " = " + alterations.__get(index).value);
		}
		ABTSdkParameters parameters = new ABTSdkParameters();
		group.applySdkParameters(parameters, environment);
		System.out.println("SDK parameter refresh: " + parameters.values.get("refresh"));
		System.out.println("URL: " + environment.injectPropsInUrlTemplate("https://example.com/{plan}/{city}"));
	}
}
