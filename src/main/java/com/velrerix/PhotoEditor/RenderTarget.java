/*
 * Holds the photo as one ARGB int per pixel, row by row at index y * width + x, plus the selection
 * where the text box sits. copyPixels and setPixels save and restore whole photos for undo, and
 * drawImage copies image regions in, clipped to the photo.
 */
package com.velrerix.PhotoEditor;

import javax.microedition.lcdui.Image;

/**
 * 
 * The photo being edited: its ARGB pixels and where the text box sits on it.
 *
 */
class RenderTarget
{
	int width, height;
	int[] pixels;
	Selection selection = new Selection();
	
	
	/**
	 * Constructor: a blank white photo.
	 * 
	 * @param width - the photo width
	 * @param height - the photo height
	 */
	public RenderTarget(int width, int height)
	{
		this.width = width;
		this.height = height;
		// Filled with opaque white 0xffffffff, which the tests check pixels against.
		pixels = new int[width * height];
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = 0xffffffff;
	}
	
	
	/**
	 * @return the surface that holds the photo's pixels
	 */
	public RenderTarget getSurface()
	{
		return this;
	}
	
	
	/**
	 * Copies a region of an image onto the photo, clipped to the photo. Only transform 0 (none)
	 * is drawn.
	 * 
	 * @param img - the source image
	 * @param x - the region's x in the image
	 * @param y - the region's y in the image
	 * @param width - the region's width
	 * @param height - the region's height
	 * @param destX - the x position in the photo
	 * @param destY - the y position in the photo
	 * @param transform - the transform, 0
	 * @param useTransparentColor - true to skip the pixels of transparentColor
	 * @param transparentColor - the ARGB colour that is not copied
	 */
	public void drawImage(Image img, int x, int y, int width, int height, int destX, int destY,
						  int transform, boolean useTransparentColor, int transparentColor)
	{
		// One row buffer serves every line; rows outside the photo are skipped before getRGB reads
		// them.
		int[] row = new int[width];
		for (int j = 0; j < height; j++)
		{
			int targetY = destY + j;
			if (targetY < 0 || targetY >= this.height)
				continue;
			// Nothing clips the source region, so getRGB throws when it runs outside img.
			img.getRGB(row, 0, width, x, y + j, width, 1);
			for (int i = 0; i < width; i++)
			{
				int targetX = destX + i;
				// this.width is needed because the width parameter shadows the field; a pixel
				// equal to transparentColor leaves the photo's pixel as it was.
				if (targetX >= 0 && targetX < this.width && !(useTransparentColor && row[i] == transparentColor))
					pixels[targetY * this.width + targetX] = row[i];
			}
		}
	}
	
	
	/**
	 * @return a copy of the photo's pixels
	 */
	int[] copyPixels()
	{
		int[] copy = new int[pixels.length];
		System.arraycopy(pixels, 0, copy, 0, pixels.length);
		return copy;
	}
	
	
	/**
	 * Puts back a copy taken by copyPixels.
	 * 
	 * @param copy - the pixels to put back
	 */
	void setPixels(int[] copy)
	{
		// copy must hold at least pixels.length values; a null copy makes arraycopy throw.
		System.arraycopy(copy, 0, pixels, 0, pixels.length);
	}
}
