/*
 * Zero-argument callback run when setup ends: it loads pending result logs, runs the
 * setup-complete callback, then starts result dispatching.
 */
package com.apptimize;

import com.apptimize.api.ABTApiResultsPost;

import haxe.lang.Function;

public class ApptimizeInternal__setup_137__Fun extends haxe.lang.Function
{
	public int[] threadCount;
	public Function setupComplete;
	
	public ApptimizeInternal__setup_137__Fun(int[] threadCount, Function setupComplete)
	{
		super(0, 0);
		this.threadCount = threadCount;
		this.setupComplete = setupComplete;
	}
	
	@Override
	public Object __hx_invoke0_o() { 
		ABTApiResultsPost.loadPendingLogs();
		setupComplete.__hx_invoke0_o();
		// Reads the shared array at call time, so a count stored after construction is the one
		// used.
		ABTApiResultsPost.startDispatching(this.threadCount[0]);
		return null;
	}
}
