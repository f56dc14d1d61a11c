package com.velrerix.PhotoEditor;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * 
 * MIDlet class
 *
 */
	
public class PhotoEditor extends MIDlet implements CommandListener
{
	// Application alert to be shown
	static Alert alert;
	private Command okCommand, yesCommand, noCommand;  // The alert commands
	
	private EditorCanvas editor; // The display canvas
	
	/**
	 * 
	 * Constructor
	 * 
	 */
	public PhotoEditor()
	{
		try
		{
			alert = new Alert("Alert", "Could not load Application", null, AlertType.ERROR);
			okCommand = new Command("OK", null, Command.OK, 1);
	    	yesCommand = new Command("Yes", null, Command.OK, 1);
			// Yes and No are never added here. showAlert strips them so only OK remains.
			noCommand = new Command("No", Command.OK, 1);
			// Set up this MIDlet to listen to command events
			alert.setTimeout(Alert.FOREVER);
			alert.addCommand(okCommand);
			alert.setCommandListener(this);
		}
		catch (Exception e)
		{
			// If building the alert fails, the MIDlet quits at once.
			exitApp();
		}
	}
	
	
	/**
	 * 
	 * Start creating and running the MIDlet.
	 * 
	 */
	public void startApp()
	{
		try
		{
			// Instantiate editor canvas
			if (editor == null)
			{
				// The canvas is built on the first start only. Later starts after pauseApp resume
				// the existing one.
				editor = new EditorCanvas(this);
			}
			else
			{
				editor.resume();
			}
		}
		catch (Exception e)
		{
			showAlert();
		}
	}

	
	/**
	 * 
	 * This method is called by the Application Management Software (AMS)
	 * when the MIDlet is paused.
	 *
	 */
	public void pauseApp()   
	{
		if (editor != null)
		{
			editor.pause();
			// Stop the prompter if running
			if (editor.prompter != null)
			{
				// Busy-waits about 100 ms on the AMS callback thread before stopping the prompter.
				long  start = System.currentTimeMillis();
				while (System.currentTimeMillis() - start < 100)
				{
					// just wait
				}
				
				editor.prompter.stop();
				EditorCanvas.setState((short) 656, EditorCanvas.currentState);
			}
			
			// Stop the recorder if running
			if ((editor.recorder != null) && (editor.getMode()==8))
			{
				if(editor.recorder.isRecording())
				{
					editor.recorder.stop();
					EditorCanvas.setState((short) 769, EditorCanvas.currentState);
				}
			}
		}
	}
	
	
	/**
	 * 
	 * This method sets the editor's close flag and waits
	 * for its thread termination
	 * Termination is signaled by AMS.
	 * 
	 */
	public void destroyApp(boolean unconditional)  
	{
		try
		{
			if (editor != null)
			{
				editor.requestExit(); // Signal the worker thread to exit
				// MessageDialog ignores every command once the state is -1 or lower, so dialogs go
				// inert from here on.
				EditorCanvas.setState((short) -1, EditorCanvas.currentState);
				// Blocks until the worker ends. Any exception, including an interrupt, is
				// swallowed and destroy carries on.
				editor.worker.join(); // Wait for the worker thread to exit
			}
		}
		catch (Exception e) {}
	}

	
	/**
	 * Method that stops the application and notifies the system.
	 */
	public void exitApp()
	{
		destroyApp(false);
		notifyDestroyed();
	}
	
	
	/**
	 * Shows an alert if it is not already shown.
	 */
	public void showAlert()
	{
		// The guard stops repeated failures from re-showing the alert. Commands are reset so only
		// OK, which exits, is offered.
		if (Display.getDisplay(this).getCurrent() != alert)
			{
			alert.removeCommand(noCommand);
			alert.removeCommand(yesCommand);
			alert.addCommand(okCommand);
			Display.getDisplay(this).setCurrent(alert);
			}
	}
	
	
	/**
	 * This method is called when a certain commands are executed.
	 * 
	 * @param command - The command that is being executed.
	 * @param display - The displayable that the command is called from.
	 */
	public void commandAction(Command command, Displayable display)  
	{
		if ((command == okCommand) || (command == yesCommand))
		{
			exitApp();
		}
		else if (command == noCommand)
		{
			// No resumes the editor, but switches back to its screen only when the session is
			// still active.
			editor.resume();
			if (EditorCanvas.session.isActive())
				Display.getDisplay(this).setCurrent(editor.screen);
		}
	}
}
