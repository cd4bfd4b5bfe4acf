/*
 * An event line joins type, name, time and data with tabs, drops literal backslash-n text and ends
 * in an added newline.
 */
package com.lanviren.sdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DummyEventTest
{
	@Test
	public void lineIsTabSeparatedWithTextBackslashNRemoved()
	{
		DummyEvent event = new DummyEvent(3, "op\\nen", 1234L, "a=1\\n,b\n");
		assertEquals("3\topen\t1234\ta=1,b\n\n", event.toString());
	}
}
