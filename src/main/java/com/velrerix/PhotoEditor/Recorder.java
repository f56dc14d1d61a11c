/*
 * Holds a recording flag that only stop changes; isRecording reads it.
 */
package com.velrerix.PhotoEditor;

/**
 * 
 * The recorder that pauseApp stops. Nothing starts a recording yet.
 *
 */
class Recorder
{
	private boolean recording = false;
	
	
	boolean isRecording()
	{
		return recording;
	}
	
	
	void stop()
	{
		recording = false;
	}
}
