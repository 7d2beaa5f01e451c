package com.b.a.a.contest.model;

import com.google.api.client.util.Data;
import com.google.api.client.util.GenericData;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Model definition for VoteList.
 *
 * <p>
 * This is the Java data model class that specifies how to parse/serialize into
 * the JSON that is transmitted over HTTP when working with the ContestApi.
 * </p>
 */
public final class VoteList extends com.google.a.a.d.b_2 {

	/**
	 * The value may be {@code null}.
	 */
	@Key
	public List<VoteInfo> items;
	static {
		// Explicit reference to the item class.
		Data.nullOf(VoteInfo.class);
	}

	/**
	 * The base setter returns this same object, so the cast to VoteList always holds.
	 */
	private VoteList set(String fieldName, Object value) {
		return (VoteList) super.a(fieldName, value);
	}

	@Override
	public final com.google.a.a.d.b_2 a(String fieldName, Object value) {
		return set(fieldName, value);
	}

	@Override
	public final GenericData b() {
		// The copy comes from the base class and keeps the runtime type VoteList.
		return super.a();
	}

	@Override
	public final Object clone() throws CloneNotSupportedException {
		return super.a();
	}

	@Override
	public final GenericData d(String fieldName, Object value) {
		return set(fieldName, value);
	}

}
