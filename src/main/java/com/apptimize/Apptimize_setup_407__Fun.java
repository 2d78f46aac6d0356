/*
 * Runs the deferred part of SDK setup for one app key: it clears stored data saved under a
 * different key, logs the anonymous user ID and the SDK platform and version, then initializes
 * with the key.
 */
package com.apptimize;

public class Apptimize_setup_407__Fun extends haxe.lang.Function
{
	public Apptimize_setup_407__Fun(java.lang.String appKey)
	{
		super(0, 0);
		this.appKey = appKey;
	}
	
	
	public java.lang.Object __hx_invoke0_o()
	{
		// Stored data belongs to a different app key, so drop it
		if (( ABTDataStore.getAppKey() != null ) && ( ! haxe.lang.Runtime.valEq(ABTDataStore.getAppKey(), this.appKey) ))
		{
			ABTDataStore.clear();
		}
		
		ABTLogger.v(( "Set Anonymous User ID: " + Apptimize._getApptimizeAnonUserId() ), new haxe.lang.DynamicObject(new java.lang.String[]{"className", "fileName", "methodName"}, new java.lang.Object[]{"com.apptimize.Apptimize", "src/apptimize/Apptimize.hx", "setup"}, new java.lang.String[]{"lineNumber"}, new double[]{414.}));
		ABTLogger.i(((( ( "Apptimize " + Apptimize.getApptimizeSDKPlatform() ) + " SDK initialized." ) + "\nApptimize SDK Version: " ) + Apptimize.getApptimizeSDKVersion()), new haxe.lang.DynamicObject(new java.lang.String[]{"className", "fileName", "methodName"}, new java.lang.Object[]{"com.apptimize.Apptimize", "src/apptimize/Apptimize.hx", "setup"}, new java.lang.String[]{"lineNumber"}, new double[]{415.}));
		// This runs after the clear above, so stored data from another key is already gone.
		Apptimize._initialize(this.appKey);
		return null;
	}
	
	
	/**
	 * This is set once by the constructor and read on each invocation.
	 */
	public java.lang.String appKey;
	
}
