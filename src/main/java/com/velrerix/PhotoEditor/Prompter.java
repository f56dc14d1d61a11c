/*
 * Shows one timed warning from a background thread so the caller does not wait. run blocks in
 * showTimed until the message ends, then clears editor.prompter so the next empty apply can warn
 * again. stop ends the message early through the dialog's dismiss command.
 */
package com.velrerix.PhotoEditor;

import javax.microedition.lcdui.AlertType;

/**
 * 
 * Shows one timed message on a thread of its own, then returns to the editor's screen.
 *
 */
class Prompter implements Runnable
{
	private EditorCanvas editor;
	private String title, text;
	
	
	/**
	 * Constructor: starts showing the message.
	 * 
	 * @param editor - the editor canvas
	 * @param title - the message title
	 * @param text - the message text
	 */
	public Prompter(EditorCanvas editor, String title, String text)
	{
		this.editor = editor;
		this.title = title;
		this.text = text;
		new Thread(this).start();
	}
	
	
	public void run()
	{
		editor.dialog.showTimed(title, text, editor.screen, AlertType.WARNING, null);
		editor.prompter = null;
	}
	
	
	/**
	 * Ends the message at once, as its dismiss command does.
	 */
	void stop()
	{
		editor.dialog.commandAction(editor.dialog.dismissCommand, editor.dialog);
	}
}
