/*
 * Stores header values under their original keys and copies each into the owning response's
 * lower-cased lookup map, so both maps stay in step.
 */
package com.evrarel.shareplus.modules.server;

import java.util.HashMap;

final class CaseInsensitiveMap extends HashMap {
	final HttpResponse owner;
	
	CaseInsensitiveMap(HttpResponse owner) {
		this.owner = owner;
	}

	// Mirrors every entry into the owner's map under a lower-cased key.
	public String putHeader(String key, String value) {
		HttpResponse response = this.owner;
		// A null key is passed through unchanged rather than lower-cased.
		String lowerKey = key == null ? key : key.toLowerCase();
		response.lowerCaseHeaders.put(lowerKey, value);
		return (String)super.put(key, value);
	}

	/**
	 * Sends a plain put through putHeader; a non-String key or value throws ClassCastException.
	 */
	public Object put(Object key, Object value) {
		return this.putHeader((String)key, (String)value);
	}
}
