/*
 * Turns one seed definition into the bytes that feed a user's bucketing hash. fromDef fills type
 * and value from a JSON-like object. computedSeedMaterial then does one of two things: for type
 * "guid" it hashes the environment's user or anonymous ID, and for any other type it hashes the
 * stored value. The haxe field hooks let dynamic code read, set, list and call these members by
 * name.
 */
package com.apptimize.models;

import com.apptimize.filter.ABTFilterEnvironment;

import haxe.Exception;
import haxe.NativeStackTrace;
import haxe.io.Bytes;
import haxe.lang.EmptyObject;
import haxe.lang.HxObject;
import haxe.root.Array;

public class ABTSeed extends HxObject {
	/**
	 * Sets up no fields, so type and value stay null until fromDef or __hx_setField assigns them.
	 */
	public ABTSeed(EmptyObject empty) {
	}

	public ABTSeed(Object json) {
		ABTSeed.__hx_ctor_apptimize_models_ABTSeed(this, json);
	}

	/**
	 * Construction hands off to fromDef, so calling fromDef again later resets the same two
	 * fields.
	 */
	protected static void __hx_ctor_apptimize_models_ABTSeed(ABTSeed seed, Object json) {
		seed.fromDef(json);
	}

	public String type;
	public String value;

	/**
	 * Only the "type" and "value" keys are read, each converted to a String; any other keys in the
	 * object are ignored.
	 */
	public void fromDef(Object json) {
		this.type = haxe.lang.Runtime.toString(haxe.lang.Runtime.getField(json, "type", true));
		this.value = haxe.lang.Runtime.toString(haxe.lang.Runtime.getField(json, "value", true));
	}

	public Bytes computedSeedMaterial(ABTFilterEnvironment environment, boolean forceLegacy) {
		try {
			// Only the exact type "guid" reads IDs from the environment. Every other type hashes
			// its own value, so all users sharing a non-guid seed get the same material.
			if (haxe.lang.Runtime.valEq(this.type, "guid")) {
				// Non-legacy path: a present user ID is hashed as its raw string, with dashes and
				// case kept.
				if (environment.getUserID() != null && !forceLegacy) {
					return com.apptimize.util.ABTHash.Sha1(haxe.io.Bytes.ofString(environment.getUserID(), null));
				} else {
					haxe.io.Bytes hexDigits = haxe.io.Bytes.ofString("0123456789abcdef", null);
					// The user ID is still preferred here, and the anonymous ID is used only when
					// there is no user ID. Example: "AB-12" becomes "ab12", which is not 32
					// characters, so it skips decoding and the unchanged "AB-12" is hashed as a
					// string below.
					String userIdToHash = environment.getUserID() == null ? environment.getAnonID() : environment.getUserID();
					String uuid = userIdToHash.replace("-", "").toLowerCase();
					try {
						// A 32-character hex GUID is hashed as its decoded binary form
						if (uuid.length() == 32) {
							return com.apptimize.util.ABTHash.Sha1(new haxe.crypto.BaseCode(hexDigits).decodeBytes(haxe.io.Bytes.ofString(uuid, null)));
						}
					} catch (java.lang.Throwable caughtException) {
						NativeStackTrace.exception.set(caughtException);
						Object e = Exception.caught(caughtException).unwrap();
						if (e instanceof String) {
							com.apptimize.ABTLogger.w("Invalid GUID supplied - treating as string ID:" + uuid, new haxe.lang.DynamicObject(new String[]{"className", "fileName", "methodName"}, new java.lang.Object[]{"com.apptimize.models.ABTSeed", "src/apptimize/models/ABTSeed.hx", "computedSeedMaterial"}, new String[]{"lineNumber"}, new double[]{38.0}));
						} else {
							throw caughtException;
						}
					}
					// We fall back to the string case for apps that aren't
					// passing in real guids
					return com.apptimize.util.ABTHash.Sha1(haxe.io.Bytes.ofString(userIdToHash, null));
				}
			} else {
				if (this.value != null) {
					return com.apptimize.util.ABTHash.Sha1(haxe.io.Bytes.ofString(this.value, null));
				} else {
					com.apptimize.ABTLogger.e("Unable to calculate seed for supplied user ID of type: " + this.type + ".", new haxe.lang.DynamicObject(new String[]{"className", "fileName", "methodName"}, new java.lang.Object[]{"com.apptimize.models.ABTSeed", "src/apptimize/models/ABTSeed.hx", "computedSeedMaterial"}, new String[]{"lineNumber"}, new double[]{46.0}));
					// Callers get null here; ABTSeedGroup skips null material when it concatenates
					// seeds.
					return null;
				}
			}
		} catch (java.lang.Throwable e) {
			// Every throwable, including the one rethrown above, leaves as the RuntimeException
			// that Exception.thrown produces.
			throw (java.lang.RuntimeException) Exception.thrown(e);
		}
	}

	/**
	 * Lets dynamic code assign type or value by name: the value is stored through toString and
	 * returned as given. Null or unknown names go to the superclass.
	 */
	@Override
	public Object __hx_setField(String field, Object value, boolean handleProperties) {
		if (field != null) {
			switch (field) {
				case "type":
					this.type = haxe.lang.Runtime.toString(value);
					return value;
				case "value":
					this.value = haxe.lang.Runtime.toString(value);
					return value;
				default:
					break;
			}
		}
		return super.__hx_setField(field, value, handleProperties);
	}

	/**
	 * Methods come back as closures bound to this seed, and fields come back as their current
	 * values.
	 */
	@Override
	public Object __hx_getField(String field, boolean throwErrors, boolean isCheck, boolean handleProperties) {
		if (field != null) {
			switch (field) {
				case "fromDef":
					return (new haxe.lang.Closure(this, "fromDef"));
				case "type":
					return this.type;
				case "value":
					return this.value;
				case "computedSeedMaterial":
					return (new haxe.lang.Closure(this, "computedSeedMaterial"));
				default:
					break;
			}
		}
		return super.__hx_getField(field, throwErrors, isCheck, handleProperties);
	}

	/**
	 * computedSeedMaterial expects the environment first and a Boolean second; a non-Boolean
	 * second argument fails the cast.
	 */
	@Override
	public Object __hx_invokeField(String field, Object[] dynargs) {
		if (field != null) {
			switch (field) {
				case "fromDef":
					this.fromDef(dynargs[0]);
					return null;
				case "computedSeedMaterial":
					return this.computedSeedMaterial(((com.apptimize.filter.ABTFilterEnvironment) (dynargs[0])), haxe.lang.Runtime.toBool((Boolean) (dynargs[1])));
				default:
					break;
			}
		}
		return super.__hx_invokeField(field, dynargs);
	}

	/**
	 * Lists the two data fields, then lets the superclass add its own.
	 */
	@Override
	public void __hx_getFields(Array<String> baseArr) {
		baseArr.push("value");
		baseArr.push("type");
		super.__hx_getFields(baseArr);
	}

}
