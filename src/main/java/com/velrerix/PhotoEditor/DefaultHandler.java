/*
 * Sends the editor back to state 38, keeping the current state as backState, then repaints the
 * canvas.
 */
package com.velrerix.PhotoEditor;

/**
 * 
 * Handles the dialog answers that have no case of their own: back to editing.
 *
 */
class DefaultHandler
{
	private EditorCanvas editor;
	
	
	public DefaultHandler(EditorCanvas editor)
	{
		this.editor = editor;
	}
	
	
	void handle()
	{
		EditorCanvas.setState((short) 38, EditorCanvas.currentState);
		editor.refresh();
	}
}
