/*
 * Turns the flat list of typed entries in a PeerProperties message into a two-level map from file
 * name to key to value. fromPeerProperties walks the entries in order and routes each one through
 * file(), so an inner map exists only once some entry names its file.
 */
package com.lge.protocols.protobuffer;

import com.lge.protocols.protobuffer.gen.PeerPropertiesProtocol;

import java.util.HashMap;
import java.util.Set;

public class LocalProperties extends HashMap<String, HashMap<String, Object>> {

	private static final long serialVersionUID = 5432167891L;

	/**
	 * Converts PeerProperties to LocalProperties
	 * 
	 * @param properties
	 *            PeerProperties type properties
	 * 
	 * @return LocalProperties object converted
	 */
	static LocalProperties fromPeerProperties(final PeerPropertiesProtocol.PeerProperties properties) {
		final LocalProperties lp = new LocalProperties();
		for (final PeerPropertiesProtocol.PeerProperties.Entry e : properties.getEntryList()) {
			// An entry whose type is none of the five handled ones reaches default and is dropped.
			// A later entry with the same file and key replaces an earlier one, so INT ("a","x",1)
			// followed by ("a","x",2) leaves 2.
			switch (e.getType()) {
			case BOOL:
				lp.file(e.getFile()).put(e.getKey(), e.getBoolValue());
				break;
			case FLOAT:
				lp.file(e.getFile()).put(e.getKey(), e.getFloatValue());
				break;
			case INT:
				lp.file(e.getFile()).put(e.getKey(), e.getIntValue());
				break;
			case LONG:
				lp.file(e.getFile()).put(e.getKey(), e.getLongValue());
				break;
			case STRING:
				lp.file(e.getFile()).put(e.getKey(), e.getStringValue());
				break;
			default:
				break;
			}
		}
		return lp;
	}

	/**
	 * Gets the file
	 * 
	 * @param file
	 *            the name of the file
	 * 
	 * @return it returns the HashMap type object
	 * 
	 */
	public HashMap<String, Object> file(final String file) {
		HashMap<String, Object> map;

		// Asking for an unknown file creates and stores an empty map, so even a read through
		// file() adds that name to files().
		if (super.containsKey(file)) {
			map = super.get(file);

		} else {
			final HashMap<String, Object> hm = new HashMap<String, Object>();
			super.put(file, hm);
			map = hm;
		}
		return map;
	}

	public Set<String> files() {
		return super.keySet();
	}
}
