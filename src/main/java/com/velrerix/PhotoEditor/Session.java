/*
 * Tracks whether the session is on; close marks it off before calling the MIDlet's exitApp, so
 * isActive is false afterwards.
 */
package com.velrerix.PhotoEditor;

/**
 * 
 * The editing session: closing it exits the MIDlet.
 *
 */
class Session
{
	private PhotoEditor midlet;
	private boolean active = true;
	
	
	public Session(PhotoEditor midlet)
	{
		this.midlet = midlet;
	}
	
	
	boolean isActive()
	{
		return active;
	}
	
	
	/**
	 * Ends the session and exits the MIDlet, from the caller's thread.
	 */
	void close()
	{
		active = false;
		midlet.exitApp();
	}
}
