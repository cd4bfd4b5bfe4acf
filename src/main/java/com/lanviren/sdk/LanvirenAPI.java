package com.lanviren.sdk;

/**
 * An event as the SDK records it.
 */
interface LanvirenAPI
{
	int REST();

	int getEventType();

	String getEventName();

	String getEventData();

	long getEventTime();
}
