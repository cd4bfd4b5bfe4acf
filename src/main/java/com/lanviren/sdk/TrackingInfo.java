package com.lanviren.sdk;

/**
 * Tracking state loaded with the SDK's config.
 */
class TrackingInfo
{
	String deviceId = null;
}
