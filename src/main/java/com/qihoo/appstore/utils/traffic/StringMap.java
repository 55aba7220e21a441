/*
 * Keeps HTTP header name/value pairs in two parallel lists that always have the same length,
 * because add, remove and clear change both lists together. Index i in keys belongs to index i in
 * values. Name lookups scan from the front and take the first case-insensitive match, so repeated
 * names stay in sending order and only the first of them is seen by get(name) and put(name).
 * Positional access, through getKey, get(int) and put(int), reaches every entry, repeats included.
 */
package com.qihoo.appstore.utils.traffic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * An ordered list of header name/value pairs. Names may repeat (add), and every lookup by name
 * ignores case, so a header sent as "Host" is found by get("host").
 */
public class StringMap {

	/**
	 * Names are kept exactly as given, so string() writes back the original spelling even though
	 * lookups ignore case.
	 */
	private final List<String> keys = new ArrayList<String>();
	private final List<String> values = new ArrayList<String>();

	/**
	 * Linear scan that returns the lowest matching index, or -1 when nothing matches; every
	 * name-based method relies on that first-match rule.
	 */
	private int indexOf(String key) {
		for (int i = 0, n = keys.size(); i < n; i++) {
			if (keys.get(i).equalsIgnoreCase(key)) {
				return i;
			}
		}
		return -1;
	}

	public int size() {
		return keys.size();
	}

	public String getKey(int i) {
		return keys.get(i);
	}

	public String get(int i) {
		return values.get(i);
	}

	/**
	 * Changes only the value at position i and leaves the name alone; an index outside 0..size()-1
	 * throws from ArrayList.
	 */
	public void put(int i, String value) {
		values.set(i, value);
	}

	public String get(String key) {
		return get(key, null);
	}

	public String get(String key, String defaultValue) {
		int i = indexOf(key);
		return i < 0 ? defaultValue : values.get(i);
	}

	/**
	 * Replaces the value of the first entry of that name, else appends one.
	 */
	public void put(String key, String value) {
		// With "Set-Cookie"=a=1 at 0 and "set-cookie"=b=2 at 2, put("SET-cookie","c=3") replaces
		// index 0 only, and index 2 still holds b=2.
		int i = indexOf(key);
		if (i < 0) {
			add(key, value);
		} else {
			values.set(i, value);
		}
	}

	public void add(String key, String value) {
		keys.add(key);
		values.add(value);
	}

	/**
	 * Removes every entry of that name.
	 */
	public void remove(String key) {
		// Searches again from the front after each removal, because removing shifts later entries
		// down one place; the loop ends only when no entry of that name is left.
		for (int i; (i = indexOf(key)) >= 0; ) {
			keys.remove(i);
			values.remove(i);
		}
	}

	public Enumeration<String> keys() {
		// Enumerates a copy of the names, so the map can be changed while the enumeration is in
		// use without disturbing it.
		return Collections.enumeration(new ArrayList<String>(keys));
	}

	public void clear() {
		keys.clear();
		values.clear();
	}

	/**
	 * The entries as a header block, one "Name: value" line each.
	 */
	public String string() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0, n = keys.size(); i < n; i++) {
			// Writes each line with a CRLF ending and adds no blank line, so the caller must
			// append the final CRLF that ends a header block.
			sb.append(keys.get(i)).append(": ").append(values.get(i)).append("\r\n");
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0, n = keys.size(); i < n; i++) {
			// Every entry after the first is preceded by a comma, giving for example {Host=h,
			// Accept=x}.
			sb.append(i == 0 ? "" : ", ").append(keys.get(i)).append("=").append(values.get(i));
		}
		return sb.append("}").toString();
	}
}
