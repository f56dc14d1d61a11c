/*
 * Gives each test a freshly started MIDlet and its editor, and reads the display and its commands
 * by reflection. Helpers that change things go through the host's display access, so commands and
 * keys reach the editor's listeners as on a device. waitFor polls for the results the worker
 * thread produces later.
 */
package com.velrerix.PhotoEditor;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import org.junit.After;
import org.junit.Before;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator, headless, before each test, and works it as the host
 * does: through the MIDlet's access, the display's commands and its keys.
 */
public abstract class MidletTest
{
	PhotoEditor midlet;
	EditorCanvas editor;
	
	@Before
	public void start() throws Exception
	{
		Headless.main(new String[] {"--appclassloader", "system", PhotoEditor.class.getName()});
		midlet = (PhotoEditor) MIDletBridge.getCurrentMIDlet();
		// editor is read from PhotoEditor's private field; it stays null when the start failed, so
		// the wait is skipped.
		Field field = PhotoEditor.class.getDeclaredField("editor");
		field.setAccessible(true);
		editor = (EditorCanvas) field.get(midlet);
		if (editor != null)
			waitFor("the canvas is shown", () -> current() == editor);
	}
	
	@After
	public void exit()
	{
		// Exits only if this MIDlet is still current, so tests that already left don't exit twice.
		if (MIDletBridge.getCurrentMIDlet() == midlet)
			midlet.exitApp();
	}
	
	MIDletAccess access()
	{
		return MIDletBridge.getMIDletAccess(midlet);
	}
	
	Displayable current()
	{
		return Display.getDisplay(midlet).getCurrent();
	}
	
	int pixel(int x, int y)
	{
		return editor.media.pixels[y * editor.media.width + x];
	}
	
	/** The labels of the commands on a screen, in the order they were added. */
	static String labels(Displayable screen)
	{
		String labels = "";
		for (Object command : commands(screen))
			labels += ((Command) command).getLabel() + ";";
		return labels;
	}
	
	static Vector commands(Displayable screen)
	{
		try
		{
			// getDeclaredMethod with setAccessible reaches getCommands whatever its access.
			Method method = Displayable.class.getDeclaredMethod("getCommands");
			method.setAccessible(true);
			return (Vector) method.invoke(screen);
		}
		catch (ReflectiveOperationException e)
		{
			throw new RuntimeException(e);
		}
	}
	
	/** Chooses the command with this label on the screen shown now. */
	void press(String label) throws Exception
	{
		Displayable screen = current();
		for (Object command : commands(screen))
			if (((Command) command).getLabel().equals(label))
			{
				// Dispatched through the display access, as the host does, so the screen's own
				// listener receives it.
				access().getDisplayAccess().commandAction((Command) command, screen);
				return;
			}
		// A missing label fails the test at once and names the screen.
		throw new AssertionError("no command " + label + " on " + screen);
	}
	
	/** Types a text through the Text command and waits until the box has laid it out. */
	void typeText(String text) throws Exception
	{
		press("Text");
		waitFor("the text input is shown", () -> current() == editor.textInput);
		editor.textInput.setString(text);
		press("OK");
		waitFor("the text is laid out", () -> editor.textBox.lineCount > 0 && !editor.textBox.needsLayout);
	}
	
	void key(int keyCode)
	{
		access().getDisplayAccess().keyPressed(keyCode);
	}
	
	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException
	{
		long start = System.currentTimeMillis();
		// Polls every 20 ms for up to 5 s, then checks once more so a failure reports what was
		// awaited.
		while (!condition.getAsBoolean() && System.currentTimeMillis() - start < 5000)
			Thread.sleep(20);
		assertTrue(what, condition.getAsBoolean());
	}
}
