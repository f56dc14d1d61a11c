package com.velrerix.Framework.utils;

import java.io.DataInputStream;

/**
 *  This class loads all texts used by the MIDlet from a .lng language file.
 * 	The file is chosen by the device locale, with en-US as the fallback.
 */
public class TextLoader
{
	/**
	 * loadTexts reads exactly this many strings. A file with fewer entries makes readUTF throw
	 * EOFException, and the load fails.
	 */
	private static int textCount = 273; //Number of text strings loaded from the .lng file
	
	/**
	 * The array of text strings loaded from the .lng file
	 */
	public static String[] texts = null;
	
	
	/**
	 * Constructor
	 */
	public TextLoader() 
	{
		super();
		// The array is static and is only created here. getText called before any TextLoader
		// exists throws NullPointerException.
		texts = new String[textCount];
	}
	
	
	/**
	 * Opens the .lng file specified by the Locale. If there is no file corresponding to the locale
	 * the default en-US.lng is used. 
	 * 
	 * @throws Exception
	 */
	public void loadTexts() throws Exception
	{
		try
		{
			String iniFileName = System.getProperty("microedition.locale");

			if (iniFileName == null)
				iniFileName = "en-US";
			
			DataInputStream iniFile = null;

			//Loading .lng file
			try
			{
				// A missing resource gives a null stream. The available() call on its wrapper then
				// throws, which is what switches to en-US.
				iniFile = new DataInputStream(getClass().getResourceAsStream("/lang/" + iniFileName + ".lng"));
				//check if .lng file exist
				iniFile.available();
			}
			catch (Exception e)
			{
				//Couldn't find specified .lng file so we load default .lng file
				iniFile = new DataInputStream(getClass().getResourceAsStream("/lang/en-US.lng"));
			}
			
			// Each entry is a 2-byte length and modified UTF-8. File order fixes the index that
			// getText uses.
			try
			{
				for (int i=0; i < textCount; i++)
				{
					// Read line
					texts[i] = iniFile.readUTF();
				}
			}
			finally
			{
				iniFile.close();
			}
		}
		catch (Exception ex)
		{
			System.out.println("Error in loading the texts: " + ex);
			throw ex;
		}
	}
	
	
	/**
	 * 
	 * Returns a text from the loaded texts array.
	 * 
	 * @param textIndex Index of the string to return
	 * @return String from the loaded texts array with specified index 
	 */
	public static String getText(int textIndex)
	{
		return texts[textIndex];
	}
}
