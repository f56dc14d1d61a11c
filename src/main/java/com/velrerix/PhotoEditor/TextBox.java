package com.velrerix.PhotoEditor;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 *  Text box that lays out and paints wrapped text.
 *
 */
class TextBox
{	
	private EditorCanvas editor;
	Image bubbleImage = null;
	boolean useBubbleImage = false;
	int imageTransform = 0;

	public short width;        // pixels
	public short height;        // pixels
	/**
	 * setText keeps the caller's array, not a copy. layoutLines writes into it, changing '\n' to '
	 * '.
	 */
	char[] chars;      // holds the characters
	short charCount;   	     // no of characters inserted
	short lineCount;     	     // number of lines in this textbox
	
	// text layout, line information
	short[] lineStarts;
	short[] lineLengths;	
	
	/**
	 * Static, so every text box shares one colour.
	 */
	static byte colorIndex;
	short padding = 2;	              // pixels between text area and border
	Font font = null;
	boolean needsLayout;
	
	/**
	 *  Constructor:
	 * 
	 * @param editor - the editor canvas
	 * @param maxLines - the maximum number of visible lines
	 * @param aFont - the text font 
	 */
	public TextBox(EditorCanvas editor, short maxLines, Font aFont)
	{
		chars = null;
		this.editor = editor;
		// maxLines caps the number of lines layout can produce.
		lineStarts = new short[maxLines];
		lineLengths = new short[maxLines];
		reset();
		font = aFont;
		colorIndex = 0;		
		width = 50;
		height = 50;
	}

	
	/**
	 *  setFontSize(): changes the font and reloads the text from the editor.
	 * 
	 * @param fontSize - the font size (0 small, 1 medium, 2 large)
	 */
	public void setFontSize(int fontSize)
	{
		// Other values leave the font unchanged but still reload the text.
		switch (fontSize)
		{
		case 0:
			font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL);
			break;
		case 1:
			font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM);
	        break;
		case 2:
			font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_LARGE);
			break;
		}
		short numChars = (short) editor.textInput.getChars(editor.textBuffer);
		setText(editor.textBuffer, numChars);
	}
	

	/**
	 *  nextColor(): selects the next text color.
	 */
	public void nextColor()
	{
		// Wraps to 0 after the last colour.
		colorIndex = (byte) ((colorIndex + 1) % EditorCanvas.textColors.length);
	}
	
	
	/**
	 *  previousColor(): selects the previous text color.
	 */
	public void previousColor()
	{
		if (colorIndex > 0)
			colorIndex--;
		else
			colorIndex = (byte)(EditorCanvas.textColors.length - 1);
	}

	
	/**
	 *  growWidth():
	 * 
	 * @param i - the change in width
	 */
	public void growWidth(short i)
	{
		short newWidth  = (short)(width + i);
		
		// Width stays within 15..150. An out-of-range change is dropped, not clamped: 145 + 10 =
		// 155 leaves width at 145.
		if (newWidth >= 15 && newWidth <= 150)
		{	
			width = newWidth;
			needsLayout = true;
		}
	}
	
	/**
	 *  growHeight():
	 * 
	 * @param i - the change in height
	 */
	public void growHeight(short i)
	{
		short newHeight  = (short)(height + i);
		
		// Same 15..150 rule as growWidth.
		if (newHeight >= 15 && newHeight <= 150)
		{
			height = newHeight;
			needsLayout = true;
		}
	}
	
	/**
	 *  setText():
	 * 
	 * @param text - the new text 
	 * @param length - the text length 
	 * @return number of characters inserted  
	 */
	synchronized public short setText(char[] text, short length)
	{
		lineCount = 0;
		chars = text;
		// The count is clamped to the array size: length 40 with a 32-char array gives 32.
		charCount = (short)(chars.length < length ? chars.length : length);
		// Any earlier growWidth/growHeight is discarded. New text always starts at 75x75.
		width = 75;
		height = 75;
		needsLayout = true;

		return charCount;
	}
	
	
	
	/**
	 * Layout the text lines. If the text does not fit entirely the text box is made
	 * bigger, up to 150 pixels, except in state 40.
	 */
	synchronized void layoutLines() throws Exception
	{
		needsLayout = false;
		
		short startWordIndex = 0, lineWidth;
		short i;
		
		// compute size and layout
		lineCount = 0;
		
		if (charCount <= 0)
			return;
		
		startWordIndex = -1;
		lineWidth = padding;
		
		// The pass ends early if needsLayout is set again meanwhile, leaving the work to the next
		// paint.
		for (i=0; i<charCount && !needsLayout; i++)
		{
			// split the words with ' ', ',', ';', '.' and '\n' chars
			if (chars[i] == ' ' || chars[i] == ',' || chars[i] == ';'
				|| chars[i] == '.' || chars[i] == '\n')
			{
				// Newlines do not force a break. They become spaces and act only as break points.
				if (chars[i] == '\n')
					chars[i] = ' ';
				// Remembers the last separator on the current line, so a wrap can happen just
				// after it.
				startWordIndex = i;
			}
			
			// check if we are about to break a word
			lineWidth += this.font.charWidth(chars[i]);
			// lineWidth starts at padding and is tested against width - padding. So text gets
			// width - 2*padding: 71 pixels for width 75, padding 2.
			if (lineWidth > (width - padding) || i >= charCount-1)
			{
				// Each line starts where the previous one ended.
				lineStarts[lineCount] = (short)(lineCount <= 0 ? 0 : lineStarts[lineCount-1] + lineLengths[lineCount-1]);
				
				if (i < charCount-1 || lineWidth > (width - padding))
				{
					// check if we don't break words or we can't fit the word
					if (startWordIndex < 0)
					{
						// the word does not fit - break it
						lineLengths[lineCount] = (short)(i-lineStarts[lineCount]);
						// Steps back so that, after i++, the overflowing character opens the next
						// line.
						i--;
					}
					else
					{
						// the word fits
						lineLengths[lineCount] = (short)(startWordIndex-lineStarts[lineCount]+1);
						// After i++ the next line begins just past the separator, which stays at
						// the end of this line.
						i = startWordIndex;
					}
				}
				else
				{
					// the last character fits on this line
					lineLengths[lineCount] = (short)(i - lineStarts[lineCount] + 1);
				}

				lineCount++;
				
				// adjust the height
				if ((lineCount+1) * this.font.getHeight() + 2*padding <= 150 &&
					(lineCount+1) * this.font.getHeight() + 2*padding > height && EditorCanvas.currentState != 40)
					height = (short)((lineCount+1) * this.font.getHeight() + 2*padding);
				
				// State 40 skips growth but keeps room for at least one line plus 2 pixels.
				if (EditorCanvas.currentState == 40 && height < this.font.getHeight() + 2)
					height = (short)(this.font.getHeight() + 2);
				
				startWordIndex = -1;
				lineWidth = padding;
				
				if (lineCount >= lineStarts.length)
					// no more room in the line arrays
					break;

				// check if we break the bottom of the document area
				if ((lineCount+1) * this.font.getHeight() + 2*padding > height)
					break;
			} 
		}
	}
	
	
	/**
	 * Compute the length of the string in font
	 * @param text - input string
	 * @return - the string length
	 */
	public int measureText(String text)
	{
		int textWidth = 0;
		int textLength = text.length();
		
		try
		{
			// Measures in medium bold, leaving this box's font as it is.
			Font font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM);
			char[] textStr = new char[textLength];
			text.getChars(0,textLength,textStr,0);
			
			for(int j=0;j<text.length();j++)
			{
				textWidth += font.charWidth(textStr[j]);
			}
			
			return textWidth;
		}
		catch(Exception e) {}
		// Returned only when measuring throws.
		return 20;
	}
	
	/**
	 * 
	 *  Determines whether the box holds any text
	 * 
	 *  @return true if the box contains characters
	 */
	public boolean hasText()
	{
		return (chars != null && charCount > 0);
	}
	
	
	/**
	 *  reset(): clears the layout and the bubble image.
	 * 
	 */
	synchronized public void reset()
	{
		lineCount = 0;
		charCount = 0;
		needsLayout = false;	
		useBubbleImage = false;
		if (bubbleImage != null)
		{
			bubbleImage = null;
		}
	}
	
	
	/**
	 *  paint():
	 * 
	 * @param g - the graphics to draw upon
	 * @param x - the x coordinate where to paint the text box 
	 * @param y - the y coordinate where to paint the text box 
	 */
	public void paint(Graphics g, short x, short y) throws Exception
	{
		if (!useBubbleImage)
		{
			//	recalculate the characters inserted to fill the box
			if (needsLayout)
			{		
				layoutLines();
			}	
			// draw the text lines
			int oldColor = g.getColor();
			g.setColor(EditorCanvas.textColors[colorIndex]);
			g.setFont(this.font);
			for(int i=0; i<lineCount; i++)
				g.drawChars(chars, lineStarts[i], lineLengths[i], x+padding, y+padding+i*this.font.getHeight(), Graphics.TOP|Graphics.LEFT);
			g.setColor(oldColor);
		}
		else
		{
			// We should paint the Bubble image
			g.drawRegion(bubbleImage, 	0, 0,
						  (width > height ?  width : height) , (width > height ?  width : height), 
						  imageTransform, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	
	/**
	 *  renderTo(): draws the text box into the target, using the color of the
	 *  top-left pixel as the transparent color.
	 * 
	 * @param target - the surface to render to 
	 * @param x - the x position in the target
	 * @param y - the y position in the target
	 */	
	public void renderTo(RenderTarget target, int x, int y) throws Exception
	{
		// Layout may grow the height, so it is done before the image is sized.
		if (needsLayout)
			layoutLines();
		Image boxImage = Image.createImage(width, height);
		Graphics boxGraphics = boxImage.getGraphics();
		// Text starts at padding, so pixel (0,0) keeps this fill. It is read back below as the
		// colour key.
		boxGraphics.setColor(0xff0f0f00);
		boxGraphics.fillRect(0,0,width,height);
		paint(boxGraphics, (short) 0, (short) 0);
		
		int[] boxTransparentColor = new int[1];
		// Reads just the single pixel at (0,0).
		boxImage.getRGB(boxTransparentColor, 0, width, 0, 0, 1, 1);
		
		// Pixels matching the key colour are treated as transparent when drawn onto the
		// target.
		target.getSurface().drawImage(boxImage,
			0, 0, width, height, x, y, 0, true, boxTransparentColor[0]);
	}
	
}
