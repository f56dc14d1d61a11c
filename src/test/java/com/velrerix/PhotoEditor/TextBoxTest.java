/*
 * Tests the text box on its own: wrapping, layout before drawing, size limits, colour cycling and
 * text clamping. layout makes the box two paddings plus the first line's width, so that line just
 * fits.
 */
package com.velrerix.PhotoEditor;

import static org.junit.Assert.*;

import java.util.Arrays;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import org.junit.Test;

public class TextBoxTest extends MidletTest
{
	Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	
	/** Lays out the text in a box whose first line just holds the given characters. */
	TextBox layout(String text, String firstLine) throws Exception
	{
		TextBox box = new TextBox(editor, (short) 12, font);
		box.setText(text.toCharArray(), (short) text.length());
		box.width = (short) (2 * box.padding + font.stringWidth(firstLine));
		box.layoutLines();
		return box;
	}
	
	@Test
	public void linesWrapAfterTheLastSeparatorAndBreakAWordTooLong() throws Exception
	{
		for (String separator : new String[] {" ", ",", ";", ".", "\n"})
		{
			TextBox box = layout("a" + separator + "aaaa", "a" + separator.replace('\n', ' ') + "aa");
			assertEquals(2, box.lineLengths[0]);
			assertEquals(2, box.lineStarts[1]);
			if ("\n".equals(separator))
				assertEquals(' ', box.chars[1]);
		}
		// A word wider than the box is cut where the width ends: aaaaaa in a box for aaa gives two
		// lines of 3.
		TextBox box = layout("aaaaaa", "aaa");
		assertEquals(3, box.lineLengths[0]);
		assertEquals(3, box.lineStarts[1]);
		assertEquals(3, box.lineLengths[1]);
	}
	
	@Test
	public void aPendingLayoutIsDoneBeforeDrawingInTheBoxFontThatMeasuringKeeps() throws Exception
	{
		TextBox box = new TextBox(editor, (short) 12, font);
		box.measureText("a");
		assertSame(font, box.font);
		String text = "aaaa aaaa aaaa aaaa aaaa aaaa aaaa aaaa aaaa aaaa aaaa aaaa aaaa aaaa aaaa aaaa";
		box.setText(text.toCharArray(), (short) text.length());
		RenderTarget target = new RenderTarget(150, 150);
		box.renderTo(target, 0, 0);
		// The last line's top, padding plus lineCount - 1 line heights, lies below row 75, so
		// renderTo must have laid out the long text and drawn into that band.
		int lastLine = box.padding + (box.lineCount - 1) * font.getHeight();
		assertTrue(lastLine > 75);
		assertTrue(Arrays.stream(target.pixels, lastLine * 150, (lastLine + font.getHeight()) * 150).anyMatch(p -> p != 0xffffffff));
		
		// A paint that does the layout also draws the text
		box.growWidth((short) 10);
		Image image = Image.createImage(150, 150);
		box.paint(image.getGraphics(), (short) 0, (short) 0);
		image.getRGB(target.pixels, 0, 150, 0, 0, 150, 150);
		assertTrue(Arrays.stream(target.pixels).anyMatch(p -> p != 0xffffffff));
	}
	
	@Test
	public void growingDropsAChangeOutside15To150() throws Exception
	{
		TextBox box = new TextBox(editor, (short) 12, font);
		// The first change lands exactly on a bound and the next, going past it, is dropped rather
		// than clamped.
		box.growWidth((short) 100);
		box.growWidth((short) 1);
		assertEquals(150, box.width);
		box.growHeight((short) -35);
		box.growHeight((short) -1);
		assertEquals(15, box.height);
	}
	
	@Test
	public void colourWrapsBothWaysAndSetTextClampsToTheArray() throws Exception
	{
		TextBox box = new TextBox(editor, (short) 12, font);
		// colorIndex is static; previous from the first colour wraps to the last, and next wraps
		// back to 0.
		box.previousColor();
		assertEquals(EditorCanvas.textColors.length - 1, TextBox.colorIndex);
		box.nextColor();
		assertEquals(0, TextBox.colorIndex);
		// setText returns the count it keeps: 40 asked of a 32-char array gives 32.
		assertEquals(32, box.setText(new char[32], (short) 40));
	}
}
