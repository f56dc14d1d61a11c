/*
 * Tests how the dialog's answers move the editor between states and undo or keep edits. answer
 * calls MessageDialog.commandAction directly with a command read from a private field, while press
 * goes through the host display. exitWithChanges brings up the keep-changes dialog that several
 * tests answer.
 */
package com.velrerix.PhotoEditor;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class DialogTest extends MidletTest
{
	/** Answers the dialog with its primary, secondary, cancel or exit command. */
	void answer(String name) throws Exception
	{
		// The field name is the answer plus Command; for example, secondary gives
		// secondaryCommand.
		Field field = MessageDialog.class.getDeclaredField(name + "Command");
		field.setAccessible(true);
		editor.dialog.commandAction((Command) field.get(editor.dialog), editor.dialog);
	}
	
	void exitWithChanges() throws Exception
	{
		press("Exit");
		// The worker adds Exit just after the dialog is shown
		waitFor("the keep-changes dialog is shown", () -> current() == editor.dialog && labels(editor.dialog).contains("Exit"));
		assertEquals("Keep the changes?", editor.dialog.getString());
	}
	
	@Test
	public void exitWithChangesAsksAndNoUndoesTheAppliedTextBeforeTheFilter() throws Exception
	{
		typeText("Hello");
		press("Apply");
		waitFor("the text is applied", () -> editor.effectApplied);
		press("Filter");
		exitWithChanges();
		// Exit is present because state 804 adds it after the choices.
		assertEquals("Back;Yes;Exit;No;", labels(editor.dialog));
		press("No");
		assertEquals(158, EditorCanvas.currentState);
		// No undoes both the filter and the applied text, so every pixel is back to the starting
		// white.
		assertFalse(editor.modified || editor.effectApplied);
		for (int i = 0; i < editor.media.pixels.length; i++)
			assertEquals(0xffffffff, editor.media.pixels[i]);
		waitFor("the canvas is shown", () -> current() == editor);
	}
	
	@Test
	public void exitWithoutChangesLeaves() throws Exception
	{
		press("Exit");
		assertFalse(EditorCanvas.session.isActive());
		// With no changes there is no dialog: the session closes at once and the MIDlet is no
		// longer current.
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
	
	@Test
	public void theDialogsExitLeaves() throws Exception
	{
		editor.modified = true;
		exitWithChanges();
		press("Exit");
		// Exit on the dialog must also end the worker thread.
		assertFalse(editor.worker.isAlive());
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
	
	@Test
	public void theFilterGreysThePhotoAndNoUndoesIt() throws Exception
	{
		editor.media.pixels[0] = 0xffff0000;
		press("Filter");
		// Opaque red greys to 76 in each channel: 255 * 299 / 1000.
		assertEquals(0xff4c4c4c, pixel(0, 0));
		exitWithChanges();
		press("No");
		assertEquals(0xffff0000, pixel(0, 0));
		assertEquals(158, EditorCanvas.currentState);
	}
	
	@Test
	public void aFailedApplyAsksToRetryAndYesAppliesAgain() throws Exception
	{
		// An overlay smaller than the box can't be drawn
		editor.dialog.bubbleImage1 = Image.createRGBImage(new int[20 * 20], 20, 20, true);
		press("Overlay");
		press("Apply");
		waitFor("the retry dialog is shown", () -> current() == editor.dialog && EditorCanvas.currentState == 797);
		assertFalse(editor.effectApplied);
		// The box is shrunk before Yes, and the retry must bring the state back to 38 with the
		// apply done.
		editor.textBox.growWidth((short) -30);
		editor.textBox.growHeight((short) -30);
		press("Yes");
		waitFor("the apply is done", () -> editor.effectApplied && EditorCanvas.currentState == 38);
		waitFor("the canvas is shown", () -> current() == editor);
	}
	
	@Test
	public void answersFollowTheTable() throws Exception
	{
		// State 799's secondary answer returns to backState, here 42; state 800's cancel returns
		// to cancelState, here 43.
		EditorCanvas.setState((short) 799, (short) 42);
		answer("secondary");
		assertEquals(42, EditorCanvas.currentState);
		EditorCanvas.cancelState = 43;
		EditorCanvas.setState((short) 800, (short) 38);
		answer("cancel");
		assertEquals(43, EditorCanvas.currentState);
		
		// 807's primary answer sets confirmed and moves to 349; 814's primary drops the editing
		// work, as cleanUp does, and moves to 695.
		EditorCanvas.setState((short) 807, (short) 38);
		answer("primary");
		assertTrue(editor.confirmed);
		assertEquals(349, EditorCanvas.currentState);
		
		editor.modified = editor.effectApplied = editor.media.selection.selected = true;
		EditorCanvas.setState((short) 814, (short) 38);
		answer("primary");
		assertFalse(editor.modified || editor.effectApplied || editor.media.selection.selected);
		assertEquals(695, EditorCanvas.currentState);
		
		// 803's secondary goes to 648 with a preview on, clearing layerChanged, and to 828 without
		// one.
		editor.effectPreview = editor.layerChanged = true;
		EditorCanvas.setState((short) 803, (short) 38);
		answer("secondary");
		assertFalse(editor.layerChanged);
		assertEquals(648, EditorCanvas.currentState);
		editor.effectPreview = false;
		EditorCanvas.setState((short) 803, (short) 38);
		answer("secondary");
		assertEquals(828, EditorCanvas.currentState);
		
		// State 5 has no case of its own and goes through DefaultHandler: primary moves to 38 with
		// backState 5, while secondary stays unless returnToEditor is set, which it then clears.
		EditorCanvas.setState((short) 5, (short) 38);
		answer("primary");
		assertEquals(38, EditorCanvas.currentState);
		assertEquals(5, EditorCanvas.backState);
		
		EditorCanvas.setState((short) 5, (short) 38);
		answer("secondary");
		assertEquals(5, EditorCanvas.currentState);
		editor.returnToEditor = true;
		answer("secondary");
		assertEquals(38, EditorCanvas.currentState);
		assertFalse(editor.returnToEditor);
		
		// In state -1 every answer is ignored and the session stays active.
		EditorCanvas.setState((short) -1, (short) 38);
		for (String name : new String[] {"primary", "secondary", "cancel", "exit"})
			answer(name);
		assertEquals(-1, EditorCanvas.currentState);
		assertTrue(EditorCanvas.session.isActive());
	}
}
