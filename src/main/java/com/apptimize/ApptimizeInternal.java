package com.apptimize;

import com.apptimize.support.properties.ABTConfigProperties;

import haxe.lang.Function;

public class ApptimizeInternal {
	/**
	 * Loads the pending result logs, runs setupComplete, then starts dispatching with the
	 * configured number of threads.
	 */
	public static void _setup(Function setupComplete) {
		int[] threadCount = new int[]{haxe.lang.Runtime.toInt(ABTConfigProperties.sharedInstance().valueForProperty(ABTConfigProperties.RESULT_POST_THREAD_COUNT_KEY))};
		new ApptimizeInternal__setup_137__Fun(threadCount, setupComplete).__hx_invoke0_o();
	}
}
