/*
 * Holds one event's type, name, argument string and time in milliseconds, and serialises it with
 * toString as a single tab-separated line.
 */
package com.lanviren.sdk;

class DummyEvent implements LanvirenAPI
{
	int eventType = 0;
	String name = null;
	String args = null;
	protected long eventTime = 0;
	
	DummyEvent(int eventType, String name, String args)
	{
		this.eventType = eventType;
		// The Java literal "\\n" is a backslash followed by n, so this strips that two-character
		// sequence rather than real line breaks.
		this.name = name.replace("\\n", "");
		this.args = args.replace("\\n", "");
		this.eventTime = System.currentTimeMillis();
	}
	
	DummyEvent(int eventType, String name, long time, String args)
	{
		this.eventType = eventType;
		this.name = name.replace("\\n", "");
		this.args = args.replace("\\n", "");
		this.eventTime = time;
	}
	
	public String toString()
	{
		// For type 3, name "open", time 1000 and args "x", this yields "3\topen\t1000\tx\n".
		return String.valueOf(eventType)+"\t"+name+"\t"+eventTime+"\t"+args+"\n";
	}

	public int REST() 
	{return -1;}
	
	public int getEventType() 
	{return eventType;}

	public String getEventName() 
	{
		return name;
	}

	public String getEventData() 
	{
		return args;
	}

	public long getEventTime() 
	{
		return eventTime;
	}
	
}
