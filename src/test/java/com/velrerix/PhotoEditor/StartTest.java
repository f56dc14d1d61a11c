/*
 * Tests the MIDlet's lifecycle of start, pause, resume and destroy, and how texts load for the
 * locale, including a start that fails.
 */
package com.velrerix.PhotoEditor;

import static org.junit.Assert.*;

import com.velrerix.Framework.utils.TextLoader;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest extends MidletTest
{
	@Test
	public void startShowsTheEditorWithItsWorkerAndTexts() throws Exception
	{
		assertEquals(38, EditorCanvas.currentState);
		assertTrue(editor.worker.isAlive());
		assertEquals("Yes", TextLoader.getText(90));
		assertSame(editor, current());
		assertEquals("Text;Overlay;Apply;Filter;Exit;", labels(editor));
	}
	
	@Test
	public void pauseHoldsTheWorkerAndStartResumesIt() throws Exception
	{
		// While paused the worker skips its work, so the queued state stays unset through about
		// four 50 ms passes.
		access().pauseApp();
		EditorCanvas.queueState((short) 5, (short) 38);
		Thread.sleep(200);
		assertEquals(38, EditorCanvas.currentState);
		// Set before startApp so the test can see that resuming shows editor.screen.
		editor.screen = editor.textInput;
		access().startApp();
		waitFor("the queued state is set", () -> EditorCanvas.currentState == 5);
		waitFor("the screen is shown", () -> current() == editor.textInput);
	}
	
	@Test
	public void destroyStopsTheWorker() throws Exception
	{
		access().destroyApp(true);
		// destroyApp must leave state -1 and end the worker.
		assertEquals(-1, EditorCanvas.currentState);
		assertFalse(editor.worker.isAlive());
	}
	
	@Test
	public void textsFallBackToEnglishForALocaleWithNoFile() throws Exception
	{
		System.setProperty("microedition.locale", "yy-YY");
		try
		{
			new TextLoader().loadTexts();
			// 251 is EXIT_LABEL, read from the English file when the locale has none.
			assertEquals("Exit", TextLoader.getText(251));
		}
		finally
		{
			System.clearProperty("microedition.locale");
		}
	}
	
	@Test
	public void failedStartShowsTheAlertWhoseOkExits() throws Exception
	{
		// Ends the MIDlet started before the test, then starts one again under the failing locale.
		exit();
		// The test's xx-XX.lng is empty, so loading the texts fails
		System.setProperty("microedition.locale", "xx-XX");
		try
		{
			start();
		}
		finally
		{
			System.clearProperty("microedition.locale");
		}
		assertNull(editor);
		waitFor("the alert is shown", () -> current() == PhotoEditor.alert);
		press("OK");
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
