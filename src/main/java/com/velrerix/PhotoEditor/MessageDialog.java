/*
 * Turns a single Alert into the editor's message and prompt box, and turns the button pressed into
 * the editor's next state. showTimed shows a message with a dismiss button and holds the calling
 * thread for up to two seconds before switching to the next screen. showWithChoices shows two
 * choice buttons and returns at once; the answer arrives later in commandAction. commandAction
 * reads EditorCanvas.currentState to pick the follow-up and calls EditorCanvas.setState with the
 * new state first and the dialog's state second. The field shownAt is shared: showTimed waits on
 * it, and commandAction moves it back to end that wait early.
 */
package com.velrerix.PhotoEditor;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import com.velrerix.Framework.utils.TextLoader;

/**
 * 
 * Alert used for timed messages and confirmation dialogs.
 *
 */
public class MessageDialog extends Alert implements CommandListener
{
	/**
	 * Editor that owns this dialog; commandAction calls its refresh, undo and cleanup methods.
	 */
	private EditorCanvas editor;
	private Command secondaryCommand;
	private Command cancelCommand;
	
	/**
	 * Package-visible commands, created once in createCommands and reused by every show call.
	 */
	Command primaryCommand;
	Command dismissCommand;
	Command exitCommand;
	
	/**
	 * Start time of the current timed message, in milliseconds; commandAction sets it two seconds
	 * in the past to end the wait in showTimed.
	 */
	private long shownAt = 0;
	private Display display;
		
	// Overlay images
	public Image bubbleImage1, bubbleImage2, bubbleImage3;
	public Image morphImage1, morphImage2, morphImage3;
	public Image collageImage1, collageImage2;

	
	/**
	 * 
	 * MessageDialog constructor.
	 * 
	 * @param editor - A reference to the used editor.
	 */
	public MessageDialog(EditorCanvas editor)
	{
		// Starts with no title; each show call sets its own title, image and text.
		super(null);
		// With FOREVER the alert never closes by itself, so the show methods and commandAction
		// decide every screen change.
		setTimeout(Alert.FOREVER);
		this.editor = editor;
		display = editor.getDisplay();
		// Every button on this alert is sent to commandAction.
		setCommandListener(this);
		createCommands();
	}
	
	
	/**
	 * 
	 * Creates the commands for positive and negative actions.
	 * 
	 */
	public void createCommands()
	{
		// Any exception here is swallowed, so a label that fails leaves that command and every
		// command created after it null.
		try
		{
			primaryCommand = new Command(TextLoader.getText(90), Command.OK, 1);
			dismissCommand = new Command(TextLoader.getText(EditorCanvas.OK_LABEL), Command.OK, 1);
			exitCommand = new Command(TextLoader.getText(EditorCanvas.EXIT_LABEL), Command.OK, 1);
			secondaryCommand = new Command(TextLoader.getText(91), Command.CANCEL, 2);
			// The BACK command is added only here; removeCommands and commandAction never remove
			// it, so it shows on both timed and choice dialogs.
			cancelCommand = new Command(TextLoader.getText(EditorCanvas.BACK_LABEL), null, Command.BACK, 0);
			addCommand(cancelCommand);
		}
		catch (Exception ex) {}	
	}
	
	/**
	 * Load the bubble images.
	 */
	void loadBubbleImages()
	{
		// If any image fails to load, the empty catch leaves that field and the ones after it
		// null; the other two loaders behave the same.
		try
        {
			bubbleImage1 = Image.createImage("/res/bb1.png");
			bubbleImage2 = Image.createImage("/res/bb2.png");
			bubbleImage3 = Image.createImage("/res/bb3.png");
        }
		catch (Exception e) {}
	}
	
	/**
	 * Load the morph images.
	 */
	void loadMorphImages()
	{
		try
        {
			morphImage1 = Image.createImage("/res/morph1.png");
			morphImage2 = Image.createImage("/res/morph2.png");
			morphImage3 = Image.createImage("/res/morph3.png");
        }
		catch (Exception e) {}
	}
	
	/**
	 * Load the collage images.
	 */
	void loadCollageImages()
	{
		try
        {
			collageImage1 = Image.createImage("/res/collage1.png");
			collageImage2 = Image.createImage("/res/collage2.png");
        }
		catch (Exception e) {}
	}
	

	/**
	 * 
	 * displays the dialog with one option "ok"
	 * that dismisses dialog and goes back to caller screen, automatically after timeout
	 * 
	 * @param title
	 * @param text
	 * @param next Screen to display with the dismiss action
	 * @param alert Alert type
	 * @param displayImage Image shown in the dialog
	 */
	public void showTimed(String title, String text, 
						  Displayable next, AlertType alert, Image displayImage)
	{
		try {

		// Taken before the alert is shown, so the two-second window counts from the start of this
		// call.
		shownAt = System.currentTimeMillis();
		
		this.setTitle(title);
		this.setImage(displayImage);
		this.setType(alert);
		this.setString(text);
		// Clears whatever buttons the last show call added, so only dismiss and the fixed BACK
		// command remain.
		removeCommands();
		addCommand(dismissCommand);
		
		display.setCurrent(this);
		
		// Spins until two seconds have passed since shownAt. For example, with shownAt at 10000
		// and dismiss pressed at 10500, commandAction sets shownAt to 8500; the next check gives
		// 10500 - 8500 = 2000, which is not below 2000, so the loop ends.
		while(System.currentTimeMillis() - shownAt < 2000)
			; // just wait
		// OK with time out - Show next
		display.setCurrent(next);
		
		}
		catch (Exception e) {}
	}

	
	/**
	 * 
	 * displays the dialog with two options
	 * 
	 * @param title - title of the dialog 
	 * @param text - string that we display in the body of the alert
	 * @param displayImage - image shown in the dialog
	 * @return - always true
	 */
	public boolean showWithChoices(String title, String text, Image displayImage)
	{
		this.setTitle(title);
		this.setImage(displayImage);
		this.setString(null);
		this.setString(text);

		// Swaps in the two choice buttons in place of any dismiss or exit button; BACK stays.
		removeCommands();
		
		addCommand(primaryCommand);
		addCommand(secondaryCommand);
		
		display.setCurrent(this);
		
		// Returns before the user answers; the outcome is handled in commandAction.
		return true;
	}
	

	/**
	 * 
	 * removes all previously added commands 
	 * 
	 **/
	void removeCommands()
	{
		// Removing a command that is not on the alert has no effect in MIDP, so this can run
		// whatever the alert shows now. BACK is left in place.
		removeCommand(dismissCommand);
		removeCommand(primaryCommand);
		removeCommand(secondaryCommand);
		removeCommand(exitCommand);
	}

	/**
	 * 
	 * This method is called when a certain commands are executed.
	 * 
	 * @param command - The command that is being executed.
	 * @param current - The displayable that the command is called from.
	 */
	public void commandAction(Command command,Displayable current)
	{				
		try
		{
			// PhotoEditor.destroyApp sets the state to -1 before it joins the worker thread, so
			// presses during shutdown are ignored.
			if((EditorCanvas.currentState <= -1))
			{
				return;
			}
				
			// These two checks stand apart from the if/else chain below. Both end the timed wait
			// and refresh only when the editor is not editing.
			if(command == dismissCommand)
			{
				shownAt = System.currentTimeMillis() - 2000; // trigger the end of the counter
					
				if (!editor.isEditing())
					editor.refresh();
			}
			
			if(command == exitCommand)
			{
				shownAt = System.currentTimeMillis() - 2000; // trigger the end of the counter
					
				if (!editor.isEditing())
					editor.refresh();
					
				// Exit does everything dismiss does and then also closes the session.
				EditorCanvas.session.close();
			}
			
			// Each case maps the dialog's state to a new state. For example, in state 793 this
			// branch calls setState(354, 793) and then refreshes. Cases 806, 808, 809, 811 to 814
			// and 903 change state without a refresh.
			if(command == primaryCommand)
			{	
				switch(EditorCanvas.currentState)
				{
					case 793:
					{
						EditorCanvas.setState((short) 354, (short) 793);
						editor.refresh();
						break;
					}
					case 794:
					{
						EditorCanvas.setState((short) 360, (short) 794);
						editor.refresh();
						break;
					}
					case 795:
					{
						EditorCanvas.setState((short) 399, (short) 795);
						editor.refresh();
						break;
					}
					case 796:
					{
						EditorCanvas.setState((short) 358, (short) 796);
						editor.refresh();
						break;
					}
					case 797:
					{
						// Only this case calls queueState instead of setState, and it calls
						// prepareRetry before the refresh.
						EditorCanvas.queueState((short) 756, (short) 797);
						editor.prepareRetry();
						editor.refresh();
						break;
					}	
					case 799:
					{
						EditorCanvas.setState((short) 752, (short) 799);
						editor.refresh();
						break;
					}
					case 800:
					{
						EditorCanvas.setState((short) 750, (short) 800);
						editor.refresh();
						break;
					}
					case 801:
					{
						EditorCanvas.setState((short) 690, (short) 801);
						editor.refresh();
						break;
					}
					case 803:
					{
						EditorCanvas.setState((short) 349, (short) 803);
						editor.refresh();
						break;
					}
					case 804:
					{
						EditorCanvas.setState((short) 349, (short) 804);
						editor.refresh();
						break;
					}
					case 805:
					{
						EditorCanvas.setState((short) 349, (short) 805);
						editor.refresh();
						break;
					}
					case 806:
					{
						EditorCanvas.setState((short) 344, (short) 806);
						break;
					}
					case 807:
					{
						// The flag is set before the state change; currentState here is 807, so
						// the call matches the literal form used by the other cases.
						editor.confirmed = true;
						EditorCanvas.setState((short) 349, EditorCanvas.currentState);
						editor.refresh();
						break;
					}
					case 808:
					{
						EditorCanvas.setState((short) 63, (short) 808);
						break;
					}
					case 809:
					{
						EditorCanvas.setState((short) 350, (short) 809);
						break;
					}
					case 811:
					{
						EditorCanvas.setState((short) 356, (short) 811);
						break;
					}
					case 812:
					{
						EditorCanvas.setState((short) 451, (short) 812);
						break;
					}
					case 813:
					{
						EditorCanvas.setState((short) 453, (short) 813);
						break;
					}
					case 814:
					{
						// Cleanup runs before the state changes.
						editor.cleanUp();
						EditorCanvas.setState((short) 695, (short) 814);
						break;
					}
					case 903:
					{
						EditorCanvas.setState((short) 904, (short) 903);
						break;
					}
					default: 
					{
						// Any state without its own case is passed to the shared default handler.
						EditorCanvas.defaultHandler.handle();
						break;
					}
				}
			}
			else if (command == secondaryCommand) 
			{				
                // The choice buttons come off first, so only BACK remains on the alert if it is
                // still showing.
                removeCommand(primaryCommand);
                removeCommand(secondaryCommand);
                                
				switch(EditorCanvas.currentState)
				{
					case 793:
					{
						EditorCanvas.setState((short) 96, (short) 793);
						editor.media.selection.setSelected(false);
						editor.refresh();
						break;
					}
					case 794:
					{
						editor.refresh();
						editor.media.selection.setSelected(false);
						EditorCanvas.setState((short) 729, (short) 794);
						break;
					}
					case 795:
					{
						editor.refresh();
						editor.media.selection.setSelected(false);
						EditorCanvas.setState((short) 728, (short) 795);	
						break;
					}
					case 796:
					{
						editor.refresh();
						editor.media.selection.setSelected(false);
						EditorCanvas.setState((short) 92, (short) 796);	
						break;
					}
					case 797:
					{	
						editor.refresh();
						EditorCanvas.setState((short) 5, (short) 797);
						break;
					}
					case 799:
					{
						editor.refresh();
						// States 799 and 800 go to targets held in EditorCanvas.backState and
						// cancelState, not to fixed numbers. The BACK branch does the same.
						EditorCanvas.setState(EditorCanvas.backState, (short) 799);						
						break;
					}
					case 800:
					{
						editor.refresh();
						EditorCanvas.setState(EditorCanvas.cancelState, (short) 800);
						break;
					}
					case 801:
					{
						editor.refresh();
						EditorCanvas.setState((short) 681, (short) 801);
						break;
					}
					case 803:
					{
						// In multi-layer mode the changed-layer flag is cleared and the state
						// becomes 648; otherwise it becomes 828.
						if (editor.isMultiLayer() && editor.layerChanged)
						{
							editor.setLayerChanged(false);
						}
						
						if (editor.isMultiLayer())
							EditorCanvas.setState((short) 648, (short) 803);
						else
							EditorCanvas.setState((short) 828, (short) 803);
						
						editor.refresh();
						break;
					}
					case 804:
					{
						// Effects are stopped first. Then only one thing is undone: the effect if
						// it was applied, or else the filter. In animation mode the state then
						// goes to 752, otherwise to 158.
						editor.stopEffects();
						if (editor.effectApplied)
						{
							editor.undoEffect();
							editor.effectApplied = false;
							editor.effectPreview = false;
							editor.effectDirty = false;
						}
						else if (editor.filterApplied)
						{
							editor.undoFilter();
							editor.filterApplied = false;
							editor.filterDirty = false;
						}
						
						editor.modified = false; 
						if (editor.animationMode)
						{
							editor.animationDirty = false;
							EditorCanvas.setState((short) 752, (short) 804);
							break;
						}
						EditorCanvas.setState((short) 158, (short) 804);
						break;
					}
					case 805:
					{
						EditorCanvas.setState((short) 158, (short) 805);
						break;
					}
					case 806:
					{
						EditorCanvas.setState((short) 158, (short) 806);
						break;
					}
					case 807:
					{
						EditorCanvas.setState((short) 635, (short) 807);
						break;
					}
					case 808:
					{
						EditorCanvas.setState((short) 247, (short) 808);
						break;
					}
					case 809:
					{
						EditorCanvas.setState((short) 56, (short) 809);
						editor.media.selection.setSelected(false);
						break;
					}
					case 811:
					{
						editor.refresh();
						editor.media.selection.setSelected(false);
						EditorCanvas.setState((short) 695, (short) 811);
						break;
					}	
					case 812:
					{
						editor.refresh();
						editor.media.selection.setSelected(false);
						EditorCanvas.setState((short) 212, (short) 812);
						break;
					}
					case 813:
					{
						editor.refresh();
						editor.media.selection.setSelected(false);
						EditorCanvas.setState((short) 641, (short) 813);
						break;
					}
					case 814:
					{
						EditorCanvas.setState((short) 38, (short) 814);
						break;
					}
					case 815:
					{
						EditorCanvas.setState((short) 158, (short) 815);
						break;
					}
					case 816:
					{
						EditorCanvas.setState((short) 38, (short) 816);
						break;
					}
					case 903:
					{
						EditorCanvas.setState((short) 38, (short) 903);
						break;
					}
					default: 
					{
						// An unlisted state changes to 38 only when returnToEditor is set.
						// Clearing the flag means the next unlisted state stays where it is.
						if (editor.returnToEditor)
						{
							EditorCanvas.setState((short) 38, EditorCanvas.currentState);
							editor.returnToEditor = false;
						}
						break;
					}
				}
				
			}
			else if (command == cancelCommand)
			{
				// BACK takes off every button except itself and, like dismiss, ends any timed
				// wait.
				removeCommand(primaryCommand);
                removeCommand(secondaryCommand);
                removeCommand(dismissCommand);
                
				shownAt = System.currentTimeMillis() - 2000; // trigger the end of the counter
				
				// Most states return to 38. The exceptions are 808, which goes to 417, 815, which
				// goes to 158, and 799 and 800, which use the stored back and cancel states.
				// Unlisted states such as 806 are left unchanged.
				switch(EditorCanvas.currentState)
				{	
					case 793:
					{
						EditorCanvas.setState((short) 38, (short) 793);
						break;
					}
					case 794:
					{
						EditorCanvas.setState((short) 38, (short) 794);
						break;
					}
					case 795:
					{
						EditorCanvas.setState((short) 38, (short) 795);
						break;
					}
					case 796:
					{
						EditorCanvas.setState((short) 38, (short) 796);
						break;
					}
					case 797:
					{
						EditorCanvas.setState((short) 5, (short) 797);
						editor.refresh();
						// falls through
					}
					case 801:
					{
						EditorCanvas.setState((short) 681, (short) 801);
						editor.refresh();
						break;
					}
					case 799:
					{
						EditorCanvas.setState(EditorCanvas.backState, (short) 799);
						editor.refresh();
						break;
					}
					case 800:
					{
						EditorCanvas.setState(EditorCanvas.cancelState, (short) 800);
						editor.refresh();
						break;
					}
					case 803:
					{
						EditorCanvas.setState((short) 38, (short) 803);
						break;
					}
					case 804:
					{
						EditorCanvas.setState((short) 38, (short) 804);
						break;
					}
					case 805:
					{
						EditorCanvas.setState((short) 38, (short) 805);
						break;
					}
					case 807:
					{
						EditorCanvas.setState((short) 38, (short) 807);
						break;
					}
					case 808:
					{
						EditorCanvas.setState((short) 417, (short) 808);
						break;
					}
					case 809:
					{
						EditorCanvas.setState((short) 38, (short) 809);
						break;
					}
					case 811:
					{
						EditorCanvas.setState((short) 38, (short) 811);
						break;
					}
					case 812:
					{
						EditorCanvas.setState((short) 38, (short) 812);
						break;
					}
					case 813:
					{
						EditorCanvas.setState((short) 38, (short) 813);
						break;
					}
					case 814:
					{
						EditorCanvas.setState((short) 38, (short) 814);
						break;
					}
					case 815:
					{
						EditorCanvas.setState((short) 158, (short) 815);
						break;
					}
					case 816:
					{
						EditorCanvas.setState((short) 38, (short) 816);
						break;
					}
					case 903:
					{
						EditorCanvas.setState((short) 38, (short) 903);
						break;
					}

					default :
					{
						break;
					}
				}
			}
		}
		catch (Exception ex) {}	
	}
}
