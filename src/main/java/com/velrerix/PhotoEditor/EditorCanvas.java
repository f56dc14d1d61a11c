/*
 * Holds the photo being edited with a text or overlay box previewed over it, and turns commands
 * and keys into edits. Command and key handlers change the box and selection directly, while state
 * changes go through setState or queueState. A worker thread polls every 50 ms: it sets a queued
 * state, renders the box into the photo in state 756, and shows a dialog or the editor's screen
 * whenever the state differs from the one last shown. Pixel copies taken before an apply and a
 * filter let undoEffect and undoFilter restore the photo. The static state fields are shared with
 * dialog handlers such as DefaultHandler.
 */
package com.velrerix.PhotoEditor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import com.velrerix.Framework.utils.TextLoader;

/**
 * 
 * The editor canvas: shows the photo and the text box over it, and runs the
 * worker thread that moves the editor between its states.
 *
 */
public class EditorCanvas extends Canvas implements Runnable, CommandListener
{
	// Indexes of the editor's own texts in the .lng file
	static final int TEXT_LABEL = 1, OVERLAY_LABEL = 2, APPLY_LABEL = 3, FILTER_LABEL = 4,
		NOTHING_TITLE = 5, NOTHING_TEXT = 6, KEEP_TITLE = 7, KEEP_TEXT = 8,
		RETRY_TITLE = 9, RETRY_TEXT = 10, OK_LABEL = 179, BACK_LABEL = 245, EXIT_LABEL = 251;
	
	// Text colours, none of them the key colour 0x0f0f00 that TextBox.renderTo fills with
	static int[] textColors = {0x000000, 0xffffff, 0xff0000, 0x00a000, 0x0000ff, 0xffff00};
	
	// Editor states: the current one, where answers of 799 and 800 return, and the queued one
	static volatile short currentState;
	/**
	 * cancelState is where a cancel answer to state 800 returns; setState never changes it, so it
	 * keeps whatever a caller last stored.
	 */
	static short backState, cancelState;
	/**
	 * Written by queueState and read by the worker only after it sees stateQueued, which is
	 * written last so its volatile write publishes the pair.
	 */
	private static short queuedState, queuedFrom;
	private static volatile boolean stateQueued = false;
	
	/**
	 * Static, so the instances built by the latest constructor call are the ones dialog handlers
	 * and tests reach.
	 */
	static Session session;
	static DefaultHandler defaultHandler;
	
	Thread worker;
	/**
	 * Volatile because requestExit, pause and resume run on other threads while the worker reads
	 * these on every 50 ms pass.
	 */
	private volatile boolean exitRequested = false, paused = false;
	/**
	 * Touched only by the constructor and the worker; comparing it with currentState makes a
	 * state's screen appear once per change rather than on every pass.
	 */
	private short shownState;
	
	private Display display;
	Displayable screen; // What the editor shows now: this canvas or textInput
	
	RenderTarget media; // The photo being edited
	private int[] effectCopy, filterCopy; // The photo before the last apply and filter
	
	javax.microedition.lcdui.TextBox textInput;
	/**
	 * Its length, 100, caps what the text input accepts.
	 */
	char[] textBuffer;
	TextBox textBox;
	/**
	 * Cycles 0, 1, 2 on key 5 and is passed to the text box on OK and on each key 5 press.
	 */
	private int fontSize = 0;
	/**
	 * Starts at -1 so the first Overlay press lands on slot 0.
	 */
	private int overlayIndex = -1;
	
	MessageDialog dialog;
	Prompter prompter;
	Recorder recorder;
	private int mode = 0;
	
	boolean modified, effectApplied, effectPreview, effectDirty, filterApplied, filterDirty;
	boolean animationMode, animationDirty, confirmed, returnToEditor, layerChanged;
	
	private Command textCommand, overlayCommand, applyCommand, filterCommand, exitCommand;
	private Command okCommand, backCommand;
	
	
	/**
	 * 
	 * Constructor: loads the texts, builds the editor and starts its worker.
	 * 
	 * @param midlet - the MIDlet that owns the editor
	 * @throws Exception when the texts can't be loaded
	 */
	public EditorCanvas(PhotoEditor midlet) throws Exception
	{
		// Loaded first because every label below comes from TextLoader; if loading throws, the
		// constructor fails before any screen or thread exists.
		new TextLoader().loadTexts();
		
		display = Display.getDisplay(midlet);
		session = new Session(midlet);
		defaultHandler = new DefaultHandler(this);
		// The photo is a blank of the canvas's size, so paint draws it one to one from the origin.
		media = new RenderTarget(getWidth(), getHeight());
		
		textBuffer = new char[100];
		textInput = new javax.microedition.lcdui.TextBox(TextLoader.getText(TEXT_LABEL), null,
				textBuffer.length, TextField.ANY);
		okCommand = new Command(TextLoader.getText(OK_LABEL), Command.OK, 1);
		backCommand = new Command(TextLoader.getText(BACK_LABEL), Command.BACK, 2);
		textInput.addCommand(okCommand);
		textInput.addCommand(backCommand);
		textInput.setCommandListener(this);
		textBox = new TextBox(this, (short) 12, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		
		dialog = new MessageDialog(this);
		// nextOverlay reads the eight images these loads fill and skips any that stay null.
		dialog.loadBubbleImages();
		dialog.loadMorphImages();
		dialog.loadCollageImages();
		
		textCommand = new Command(TextLoader.getText(TEXT_LABEL), Command.SCREEN, 1);
		overlayCommand = new Command(TextLoader.getText(OVERLAY_LABEL), Command.SCREEN, 2);
		applyCommand = new Command(TextLoader.getText(APPLY_LABEL), Command.SCREEN, 3);
		filterCommand = new Command(TextLoader.getText(FILTER_LABEL), Command.SCREEN, 4);
		exitCommand = new Command(TextLoader.getText(EXIT_LABEL), Command.EXIT, 5);
		addCommand(textCommand);
		addCommand(overlayCommand);
		addCommand(applyCommand);
		addCommand(filterCommand);
		addCommand(exitCommand);
		setCommandListener(this);
		
		// The state is set, and shownState matched to it, before the worker starts, so the
		// worker's first pass shows nothing anew; the constructor shows the canvas itself.
		setState((short) 38, (short) 38);
		shownState = currentState;
		screen = this;
		display.setCurrent(screen);
		worker = new Thread(this);
		worker.start();
	}
	
	
	/**
	 * Worker loop: applies queued states, runs the apply of state 756 and shows
	 * the screen of each new state, until requestExit.
	 */
	public void run()
	{
		while (!exitRequested)
		{
			if (!paused)
			{
				if (stateQueued)
				{
					// Cleared before setState, so a queueState arriving during this pass is kept
					// for a later pass rather than lost.
					stateQueued = false;
					setState(queuedState, queuedFrom);
				}
				
				// The render runs here on the worker, not on the thread that chose Apply;
				// applyEffect leaves 756 on both paths, so it runs once per apply.
				if (currentState == 756)
					applyEffect();
				
				// After a successful apply the state is back at 38 within this same pass, so if 38
				// was the state last shown, no screen is reshown and only the repaint in
				// applyEffect takes effect.
				if (currentState != shownState)
				{
					shownState = currentState;
					showState();
				}
			}
			
			try
			{
				Thread.sleep(50);
			}
			catch (InterruptedException e) {}
		}
	}
	
	
	/**
	 * Shows the screen of the current state: a dialog, or the editor's screen.
	 */
	private void showState()
	{
		switch (currentState)
		{
			case 797:
			{
				dialog.showWithChoices(TextLoader.getText(RETRY_TITLE), TextLoader.getText(RETRY_TEXT), null);
				break;
			}
			case 804:
			{
				dialog.showWithChoices(TextLoader.getText(KEEP_TITLE), TextLoader.getText(KEEP_TEXT), null);
				// Added after showWithChoices, so this dialog gains an Exit command that the retry
				// dialog lacks.
				dialog.addCommand(dialog.exitCommand);
				break;
			}
			default:
			{
				showScreen();
				break;
			}
		}
	}
	
	
	/**
	 * Renders the text box into the photo at the selection (state 756).
	 */
	private void applyEffect()
	{
		// Taken before rendering so undoEffect and prepareRetry can restore the photo even when
		// renderTo fails partway.
		effectCopy = media.copyPixels();
		try
		{
			textBox.renderTo(media, media.selection.x, media.selection.y);
		}
		catch (Exception e)
		{
			// backState becomes 756, and on this same pass the worker shows the retry dialog,
			// since 797 differs from shownState.
			setState((short) 797, (short) 756);
			return;
		}
		effectApplied = true;
		modified = true;
		// The preview ends and the box resets only after a successful render, so a failed one
		// keeps the box for a retry.
		stopEffects();
		media.selection.setSelected(false);
		setState((short) 38, (short) 756);
		refresh();
	}
	
	
	/**
	 * Turns the photo grey, each pixel to its luminance.
	 */
	private void applyFilter()
	{
		// Each filter press takes a new copy, so undoFilter restores only the photo from before
		// the latest filter.
		filterCopy = media.copyPixels();
		int[] pixels = media.pixels;
		for (int i = 0; i < pixels.length; i++)
		{
			int p = pixels[i];
			// Weights 299, 587 and 114 per thousand: opaque red 0xffff0000 gives 255 * 299 / 1000
			// = 76 = 0x4c, so 0xff4c4c4c. The weights sum to 1000, so l never exceeds 255 and fits
			// one channel.
			int l = (((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000;
			// Alpha is kept and the grey value goes into all three colour channels.
			pixels[i] = (p & 0xff000000) | (l << 16) | (l << 8) | l;
		}
		filterApplied = true;
		modified = true;
		refresh();
	}
	
	
	/**
	 * Puts the next loaded overlay image into the text box.
	 */
	private void nextOverlay()
	{
		// Rebuilt on each call, so images put on the dialog after start, as the tests do, are
		// picked up.
		Image[] overlays = {dialog.bubbleImage1, dialog.bubbleImage2, dialog.bubbleImage3,
				dialog.morphImage1, dialog.morphImage2, dialog.morphImage3,
				dialog.collageImage1, dialog.collageImage2};
		// At most one full round of the eight slots: the first non-null image after overlayIndex
		// wins. For example, from -1 with slot 1 null, two calls pick slot 0 and then slot 2. With
		// all slots null, only overlayIndex changes.
		for (int i = 0; i < overlays.length; i++)
		{
			overlayIndex = (overlayIndex + 1) % overlays.length;
			if (overlays[overlayIndex] != null)
			{
				textBox.bubbleImage = overlays[overlayIndex];
				textBox.useBubbleImage = true;
				effectPreview = true;
				media.selection.setSelected(true);
				return;
			}
		}
	}
	
	
	/**
	 * Shows this canvas as the editor's screen.
	 */
	private void showCanvas()
	{
		screen = this;
		showScreen();
	}
	
	
	/**
	 * Shows the editor's screen and repaints the canvas.
	 */
	private void showScreen()
	{
		display.setCurrent(screen);
		refresh();
	}
	
	
	/**
	 * This method is called when a certain commands are executed.
	 * 
	 * @param command - The command that is being executed.
	 * @param current - The displayable that the command is called from.
	 */
	public void commandAction(Command command, Displayable current)
	{
		// The canvas and the text input share this listener, so one chain covers the commands of
		// both.
		if (command == textCommand)
		{
			screen = textInput;
			display.setCurrent(screen);
		}
		else if (command == okCommand)
		{
			textBox.setFontSize(fontSize);
			// OK switches the box from overlay to text and starts the preview with the selection
			// outline drawn.
			textBox.useBubbleImage = false;
			effectPreview = true;
			media.selection.setSelected(true);
			showCanvas();
		}
		else if (command == backCommand)
		{
			showCanvas();
		}
		else if (command == overlayCommand)
		{
			nextOverlay();
			refresh();
		}
		else if (command == applyCommand)
		{
			// With neither text nor an overlay there is nothing to render, so a warning shows;
			// otherwise state 756 is queued, not set, and the worker does the render on its next
			// pass.
			if (!textBox.hasText() && !textBox.useBubbleImage)
			{
				// Only one warning runs at a time: each Prompter starts its own thread and clears
				// this field when its message ends.
				if (prompter == null)
					prompter = new Prompter(this, TextLoader.getText(NOTHING_TITLE), TextLoader.getText(NOTHING_TEXT));
			}
			else
				queueState((short) 756, currentState);
		}
		else if (command == filterCommand)
		{
			applyFilter();
		}
		else if (command == exitCommand)
		{
			// With changes, state 804 makes the worker show the keep-changes dialog; without
			// changes, the session closes at once on this thread.
			if (modified)
				setState((short) 804, currentState);
			else
				session.close();
		}
	}
	
	
	/**
	 * Moves, colours and sizes the text box while it is shown.
	 * 
	 * @param keyCode - the key pressed
	 */
	protected void keyPressed(int keyCode)
	{
		// Keys do nothing until a text or overlay preview is on.
		if (!effectPreview)
			return;
		
		switch (keyCode)
		{
			case KEY_NUM1: textBox.previousColor(); break;
			case KEY_NUM3: textBox.nextColor(); break;
			case KEY_NUM7: textBox.growWidth((short) -10); break;
			case KEY_NUM9: textBox.growWidth((short) 10); break;
			case KEY_STAR: textBox.growHeight((short) -10); break;
			case KEY_POUND: textBox.growHeight((short) 10); break;
			case KEY_NUM5:
			{
				// One press from 0 gives 1, which TextTest expects as a medium font.
				fontSize = (fontSize + 1) % 3;
				textBox.setFontSize(fontSize);
				break;
			}
			default:
			{
				// Other keys move the box by 5 pixels through their game action; for example,
				// RIGHT takes x from 10 to 15.
				switch (getGameAction(keyCode))
				{
					case UP: media.selection.y -= 5; break;
					case DOWN: media.selection.y += 5; break;
					case LEFT: media.selection.x -= 5; break;
					case RIGHT: media.selection.x += 5; break;
				}
			}
		}
		refresh();
	}
	
	
	/**
	 * Paints the photo and, while previewed, the text box at the selection.
	 * 
	 * @param g - the graphics to draw upon
	 */
	protected void paint(Graphics g)
	{
		// Drawn as an image, which keeps to the canvas's origin on every host
		g.drawImage(Image.createRGBImage(media.pixels, media.width, media.height, false), 0, 0,
				Graphics.TOP | Graphics.LEFT);
		if (effectPreview)
		{
			// An exception while painting the box is swallowed, so the photo still shows.
			try
			{
				textBox.paint(g, media.selection.x, media.selection.y);
			}
			catch (Exception e) {}
			
			if (media.selection.selected)
			{
				g.setColor(0x808080);
				// The outline uses the box's own width and height.
				g.drawRect(media.selection.x, media.selection.y, textBox.width, textBox.height);
			}
		}
	}
	
	
	/**
	 * Sets the editor state.
	 * 
	 * @param state - the new state
	 * @param from - the state the answers of 799 return to
	 */
	static void setState(short state, short from)
	{
		// backState is written before the volatile currentState, so a thread that sees the new
		// state also sees its back state.
		backState = from;
		currentState = state;
	}
	
	
	/**
	 * Leaves a state for the worker to set on its next pass.
	 * 
	 * @param state - the new state
	 * @param from - the state the answers of 799 return to
	 */
	static void queueState(short state, short from)
	{
		// A later call before the worker's next pass replaces an earlier one; while the editor is
		// paused, the request waits.
		queuedState = state;
		queuedFrom = from;
		stateQueued = true;
	}
	
	
	/**
	 * Ends the preview: the text box is reset.
	 */
	void stopEffects()
	{
		// Called after a successful apply and by cleanUp; effectCopy is left alone here, so the
		// apply can still be undone.
		textBox.reset();
		effectPreview = false;
	}
	
	
	/**
	 * Puts back the photo as it was before the last apply.
	 */
	void undoEffect()
	{
		// Needs an apply to have taken effectCopy first; after cleanUp the copy is null and
		// setPixels would throw.
		media.setPixels(effectCopy);
	}
	
	
	/**
	 * Puts back the photo as it was before the last filter.
	 */
	void undoFilter()
	{
		media.setPixels(filterCopy);
	}
	
	
	/**
	 * Drops the editing work.
	 */
	void cleanUp()
	{
		stopEffects();
		// With the copies dropped, undoEffect and undoFilter must not run again until a new apply
		// or filter.
		effectCopy = null;
		filterCopy = null;
		modified = false;
		effectApplied = false;
		filterApplied = false;
		media.selection.setSelected(false);
	}
	
	
	/**
	 * Puts back the photo as it was before a failed apply, so the apply can start again.
	 */
	void prepareRetry()
	{
		// Restores the photo from effectCopy, so a render that failed partway leaves no marks
		// before the next try.
		undoEffect();
	}
	
	
	/**
	 * @return true while a text box or overlay lies over the photo
	 */
	boolean isMultiLayer()
	{
		return effectPreview;
	}
	
	
	void setLayerChanged(boolean changed)
	{
		layerChanged = changed;
	}
	
	
	/**
	 * @return true while the text is typed
	 */
	boolean isEditing()
	{
		// Decided by which screen the editor holds, so it turns false once OK or Back shows the
		// canvas.
		return screen == textInput;
	}
	
	
	int getMode()
	{
		return mode;
	}
	
	
	Display getDisplay()
	{
		return display;
	}
	
	
	void refresh()
	{
		repaint();
	}
	
	
	void pause()
	{
		paused = true;
	}
	
	
	void resume()
	{
		paused = false;
		// Shows editor.screen, so whichever screen was current before the pause, canvas or text
		// input, comes back.
		showScreen();
	}
	
	
	void requestExit()
	{
		// The worker sees this within one 50 ms sleep, and its loop ends.
		exitRequested = true;
	}
}
