package com.welrilia.utils;

/**
 * Receives one value when an operation ends; the value may be null.
 */
public interface Callback<T> {
	void call(T value);
}
