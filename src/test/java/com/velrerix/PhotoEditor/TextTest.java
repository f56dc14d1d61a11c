/*
 * Tests the editing path end to end: typed text and an overlay each go through Apply into the
 * photo, and an empty Apply warns.
 */
package com.velrerix.PhotoEditor;

import static org.junit.Assert.*;

import java.util.Arrays;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import org.junit.Test;

public class TextTest extends MidletTest
{
	@Test
	public void typedTextLandsInThePhotoAtTheSelectionInTheChosenColour() throws Exception
	{
		typeText("Hello\nworld");
		// Key 5 makes the font medium, 9 widens the box by 10 to 85, 3 pressed twice moves two
		// colours on to red, and RIGHT moves x from 10 to 15.
		key(Canvas.KEY_NUM5);
		key(Canvas.KEY_NUM9);
		key(Canvas.KEY_NUM3);
		key(Canvas.KEY_NUM3);
		key(editor.getKeyCode(Canvas.RIGHT));
		waitFor("the keys are handled", () -> editor.media.selection.x == 15);
		assertEquals(Font.SIZE_MEDIUM, editor.textBox.font.getSize());
		assertEquals(85, editor.textBox.width);
		waitFor("the text is laid out", () -> editor.textBox.lineCount > 0 && !editor.textBox.needsLayout);
		press("Apply");
		waitFor("the text is applied", () -> editor.effectApplied && EditorCanvas.currentState == 38);
		
		assertTrue(editor.modified);
		assertFalse(editor.effectPreview);
		int red = 0;
		for (int y = 0; y < editor.media.height; y++)
			for (int x = 0; x < editor.media.width; x++)
			{
				boolean inBox = x >= 15 && x < 15 + 85 && y >= 10 && y < 10 + editor.textBox.height;
				// Outside the box, at x 15 to 99 and y from 10, every pixel stays white, and
				// inside the box no pixel keeps the key colour.
				assertTrue(pixel(x, y) == 0xffffffff || inBox && pixel(x, y) != 0xff0f0f00);
				if (pixel(x, y) == 0xffff0000)
					red++;
			}
		assertTrue(red > 0);
	}
	
	@Test
	public void anOverlayGoesThroughTheSameApplySkippingAFailedImage() throws Exception
	{
		// An overlay with a transparent corner and a red middle, over a black photo
		int[] argb = new int[150 * 150];
		// A red 10 by 10 square at 20 to 29 in a transparent 150 by 150 image; drawn at the
		// selection 10,10, it lands at 30 to 39.
		for (int y = 20; y < 30; y++)
			Arrays.fill(argb, y * 150 + 20, y * 150 + 30, 0xffff0000);
		Arrays.fill(editor.media.pixels, 0xff000000);
		editor.dialog.bubbleImage2 = null;
		editor.dialog.bubbleImage3 = Image.createRGBImage(argb, 150, 150, true);
		// Slot 1 is null, so the second press skips to bubbleImage3 in slot 2.
		press("Overlay");
		press("Overlay");
		assertSame(editor.dialog.bubbleImage3, editor.textBox.bubbleImage);
		press("Apply");
		waitFor("the overlay is applied", () -> editor.effectApplied);
		assertEquals(0xffff0000, pixel(30, 30));
		assertEquals(0xffff0000, pixel(39, 39));
		assertEquals(0xff000000, pixel(40, 39));
		// The selection's own corner stays black because the transparent pixels are not copied.
		assertEquals(0xff000000, pixel(10, 10));
	}
	
	@Test
	public void anEmptyApplyWarnsUntilPauseStopsTheWarning() throws Exception
	{
		press("Apply");
		waitFor("the warning is shown", () -> current() == editor.dialog && editor.prompter != null);
		assertEquals("Nothing to apply", editor.dialog.getTitle());
		long paused = System.currentTimeMillis();
		access().pauseApp();
		// pauseApp is expected to set state 656 and end the warning within a second.
		assertEquals(656, EditorCanvas.currentState);
		waitFor("the prompter ends", () -> editor.prompter == null);
		assertTrue(System.currentTimeMillis() - paused < 1000);
		waitFor("the canvas is shown", () -> current() == editor);
	}
}
