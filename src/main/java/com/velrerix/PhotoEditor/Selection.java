/*
 * Places the text box at 10,10 by default and records whether it is selected.
 */
package com.velrerix.PhotoEditor;

/**
 * 
 * Where the text box sits on the photo, and whether it is selected.
 *
 */
class Selection
{
	short x = 10, y = 10;
	boolean selected = false;
	
	
	void setSelected(boolean selected)
	{
		this.selected = selected;
	}
}
