/*
 * Collects property entries, each made of a file name, a key and one typed value, into a repeated
 * list in a protobuf builder that PeerMessage.getPropertiesMessage sends. The five addEntry
 * overloads differ only in the value type tag and the value field they set. On the receiving side,
 * LocalProperties.fromPeerProperties turns the list back into nested maps by reading the value
 * field that the tag selects.
 */
package com.lge.protocols.protobuffer;

import com.lge.protocols.protobuffer.gen.PeerPropertiesProtocol;

public class PeerProperties {

	PeerPropertiesProtocol.PeerProperties.Builder builder;

	public PeerProperties() {
		this.builder = PeerPropertiesProtocol.PeerProperties.newBuilder();
	}

	/**
	 * Constructs new PeerProperties Instance
	 */
	PeerProperties(final PeerPropertiesProtocol.PeerProperties pp) {
		// Starts from a builder copy of an already-built message. Later addEntry calls then append
		// after its existing entries without altering pp itself.
		this.builder = pp.toBuilder();
	}

	public void addEntry(final String file, final String key, final String value) {

		final PeerPropertiesProtocol.PeerProperties.Entry.Builder e = PeerPropertiesProtocol.PeerProperties.Entry.newBuilder();
		e.setFile(file);
		e.setKey(key);
		e.setType(PeerPropertiesProtocol.PeerProperties.ValueType.STRING);
		e.setStringValue(value);

		// Entries are only appended, never merged. Adding the same file and key twice keeps both
		// entries, and LocalProperties.fromPeerProperties then keeps the later value.
		this.builder.addEntry(e);
	}

	public void addEntry(final String file, final String key, final boolean value) {

		final PeerPropertiesProtocol.PeerProperties.Entry.Builder e = PeerPropertiesProtocol.PeerProperties.Entry.newBuilder();
		e.setFile(file);
		e.setKey(key);
		e.setType(PeerPropertiesProtocol.PeerProperties.ValueType.BOOL);
		e.setBoolValue(value);

		this.builder.addEntry(e);
	}

	public void addEntry(final String file, final String key, final float value) {

		final PeerPropertiesProtocol.PeerProperties.Entry.Builder e = PeerPropertiesProtocol.PeerProperties.Entry.newBuilder();
		e.setFile(file);
		e.setKey(key);
		e.setType(PeerPropertiesProtocol.PeerProperties.ValueType.FLOAT);
		e.setFloatValue(value);

		this.builder.addEntry(e);
	}

	public void addEntry(final String file, final String key, final int value) {

		final PeerPropertiesProtocol.PeerProperties.Entry.Builder e = PeerPropertiesProtocol.PeerProperties.Entry.newBuilder();
		e.setFile(file);
		e.setKey(key);
		e.setType(PeerPropertiesProtocol.PeerProperties.ValueType.INT);
		e.setIntValue(value);

		this.builder.addEntry(e);
	}

	public void addEntry(final String file, final String key, final long value) {

		final PeerPropertiesProtocol.PeerProperties.Entry.Builder e = PeerPropertiesProtocol.PeerProperties.Entry.newBuilder();
		e.setFile(file);
		e.setKey(key);
		e.setType(PeerPropertiesProtocol.PeerProperties.ValueType.LONG);
		e.setLongValue(value);

		this.builder.addEntry(e);
	}
}
