/*
 * One-argument callback that receives a regex match: the first capture group names a prefixed
 * environment property, whose value comes back URL-encoded; a missing value sets the shared
 * one-element flag array and returns a placeholder that holds the key.
 */
package com.apptimize.filter;

import haxe.lang.Function;
import haxe.root.EReg;
import haxe.root.StringTools;

public class ABTFilterEnvironment_injectPropsInUrlTemplate_184__Fun extends haxe.lang.Function {
	
	public boolean[] missingSome;
	public ABTFilterEnvironment environment;
	
	public ABTFilterEnvironment_injectPropsInUrlTemplate_184__Fun(boolean[] missingSome, ABTFilterEnvironment environment)
	{
		super(1, 0);
		this.missingSome = missingSome;
		this.environment = environment;
	}
	
	@Override
	public Object __hx_invoke1_o(double floatArgument, Object dynamicArgument) 
	{ 
		// The match arrives either as a boxed number or as an object, and the undefined marker
		// shows which argument holds it.
		EReg reg = dynamicArgument == haxe.lang.Runtime.undefined ? (EReg) (Object) Double.valueOf(floatArgument) : ((EReg) dynamicArgument);
		
		// Look up the property named by the first capture group and URL-encode its value
		String key = reg.matched(1);
		String value = environment.valueForProperty(key, ABTFilterPropertySource.ABTFilterPropertySourcePrefixed);
		if (value == null) {
			missingSome[0] = true;
			return "<MISSING:" + key + "}>";
		} else {
			return StringTools.urlEncode(value);
		}
	}
	
}
