package com.apptimize.util;

import haxe.io.Bytes;

public class ABTHash {
	/**
	 * The 20-byte SHA-1 digest of the given bytes.
	 */
	public static Bytes Sha1(Bytes bytes) {
		return haxe.crypto.Sha1.make(bytes);
	}
}
