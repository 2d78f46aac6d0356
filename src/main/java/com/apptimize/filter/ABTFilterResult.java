/*
 * The three outcomes of filter matching: false, true, or unknown when a property has no value.
 */
package com.apptimize.filter;

public enum ABTFilterResult {
	ABTFilterResultFalse,
	ABTFilterResultTrue,
	ABTFilterResultUnknown
}
