package com.lanviren.sdk;

/**
 * Receives the result of a background lookup as a value and keyspace pair.
 */
interface ResultSetter
{
	void setResult(String value, String keyspace);
}
