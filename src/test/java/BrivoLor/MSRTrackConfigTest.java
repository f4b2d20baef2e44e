/*
 * Exercises the MSR settings tab of the configuration window. Each test starts a fresh window,
 * switches to the tab at index 1 and drives its controls through the Gui helper. It then checks
 * both the text shown on the tab and the state kept in PrankConfigMain fields such as g_msrtrack,
 * g_activeTrack, g_msrtrackenable and Modified. Header and trailer edits go through an
 * InputKbdDialog that the edit helper opens, types into and closes.
 */
package BrivoLor;

import static org.junit.Assert.*;

import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MSRTrackConfigTest
{
	private PrankConfigMain main;
	private MSRTrackConfig msr;

	@Before
	public void setUp() throws Exception
	{
		main = Gui.start();
		// main must exist first, because showMsrTab reads main.g_tabs.
		msr = showMsrTab();
	}

	@After
	public void tearDown() throws Exception
	{
		// Closes the window that setUp started, so no test sees another's state.
		Gui.close(main);
	}

	private MSRTrackConfig showMsrTab() throws Exception
	{
		// The cast expects the component at index 1 to be an MSRTrackConfig; any other component
		// throws ClassCastException.
		return Gui.edt(() -> {
			main.g_tabs.setSelectedIndex(1);
			main.validate();
			return (MSRTrackConfig) main.g_tabs.getComponentAt(1);
		});
	}

	private JRadioButton radio(String text) throws Exception
	{
		return Gui.find(msr, JRadioButton.class, text);
	}

	/** Opens the header or trailer editor, presses the keys, then OK or Cancel. */
	private void edit(JButton editButton, String close, int... keys) throws Exception
	{
		Gui.click(editButton);
		// The dialog must be showing before keys are sent, or they would reach nothing.
		InputKbdDialog dialog = Gui.await(InputKbdDialog.class);
		Gui.edt(() -> {
			// Each key is sent as a bare KEY_PRESSED with no modifiers and CHAR_UNDEFINED, so the
			// pane gets only the key code.
			for (int key : keys)
				dialog.inputkbdpane.dispatchEvent(new KeyEvent(dialog.inputkbdpane, KeyEvent.KEY_PRESSED,
				                                  System.currentTimeMillis(), 0, key, KeyEvent.CHAR_UNDEFINED));
		});
		Gui.edt(() -> Gui.search(dialog, JButton.class, close).doClick());
		// Waiting for the dialog to close lets the assertions that follow read the updated track.
		Gui.waitGone(dialog);
	}

	@Test
	public void choosingATrackShowsItsHeaderAndTrailer() throws Exception
	{
		// The key is added to track 1 directly, without the editor, so its header reads "A" and
		// its trailer keeps "Enter".
		main.g_msrtrack[1].trackPrefix.addKey(KeyEvent.VK_A);
		Gui.click(main.g_msrtrack[1]);
		assertSame(main.g_msrtrack[1], main.g_activeTrack);
		assertEquals("A", msr.prefixJTA.getText());
		assertEquals("Enter", msr.postfixJTA.getText());

		Gui.click(main.g_msrtrack[0]);
		assertSame(main.g_msrtrack[0], main.g_activeTrack);
		assertEquals("", msr.prefixJTA.getText());
	}

	@Test
	public void editorTakesTheKeysOnOkOnly() throws Exception
	{
		edit(msr.btnPreEdit, "OK", KeyEvent.VK_A, KeyEvent.VK_TAB, KeyEvent.VK_F1);
		// Key codes come back as names joined by spaces: VK_A, VK_TAB and VK_F1 give "A Tab F1".
		assertEquals("A Tab F1", main.g_msrtrack[0].getPrefix().getContent());
		assertEquals("A Tab F1", msr.prefixJTA.getText());
		assertTrue(main.Modified);

		edit(msr.btnPreEdit, "Cancel", KeyEvent.VK_B);
		assertEquals("A Tab F1", msr.prefixJTA.getText());

		int[] many = new int[40];
		java.util.Arrays.fill(many, KeyEvent.VK_1);
		edit(msr.btnPostEdit, "OK", many);
		// Forty presses leave a trailer of length 32.
		assertEquals(32, main.g_msrtrack[0].getPostfix().length());
		assertEquals(main.g_msrtrack[0].getPostfix().getContent(), msr.postfixJTA.getText());
	}

	@Test
	public void defaultButtonsResetTheActiveTrack() throws Exception
	{
		Gui.click(main.g_msrtrack[1]);
		edit(msr.btnPreEdit, "OK", KeyEvent.VK_A);
		edit(msr.btnPostEdit, "OK", KeyEvent.VK_B);
		// Track 0 is changed directly, so the checks below show the default buttons reset only the
		// active track 1.
		main.g_msrtrack[0].trackPrefix.addKey(KeyEvent.VK_C);

		Gui.click(msr.btnPreDefault);
		Gui.click(msr.btnPostDefault);
		assertEquals("", msr.prefixJTA.getText());
		assertEquals("Enter", msr.postfixJTA.getText());
		assertEquals("Enter", main.g_msrtrack[1].getPostfix().getContent());
		assertEquals("C", main.g_msrtrack[0].getPrefix().getContent());
	}

	@Test
	public void trackEnableBoxesSetTheDisabledBits() throws Exception
	{
		Gui.click(Gui.find(msr, JCheckBox.class, "Track-2"));
		// Track-2 alone gives 2; adding Track-1 gives 3, so Track-1 sets 1 and Track-2 sets 2.
		assertEquals(2, main.g_msrtrackenable);
		Gui.click(Gui.find(msr, JCheckBox.class, "Track-1"));
		assertEquals(3, main.g_msrtrackenable);
		// Under JIS-II track-1 has bit 8 and track-3 is off.
		Gui.click(radio("JIS-II"));
		// The sum 8 + 2 + 4 is 14.
		assertEquals(8 + 2 + 4, main.g_msrtrackenable);
	}

	@Test
	public void readerChoiceResetsTheTracks() throws Exception
	{
		Gui.click(main.g_msrtrack[1]);
		edit(msr.btnPreEdit, "OK", KeyEvent.VK_A);
		Gui.click(radio("JIS-II"));
		// JIS-II sets g_msrtype to 2; ISO, further down, sets 1.
		assertEquals(2, main.g_msrtype);
		assertSame(main.g_msrtrack[0], main.g_activeTrack);
		assertTrue(main.g_msrtrack[0].isSelected());
		assertEquals("", main.g_msrtrack[1].getPrefix().getContent());
		JCheckBox track3 = Gui.find(msr, JCheckBox.class, "Track-3");
		assertFalse(track3.isEnabled());
		assertFalse(track3.isSelected());
		Gui.click(main.g_msrtrack[2]);
		assertSame("Track-3 can't be chosen under JIS-II", main.g_msrtrack[0], main.g_activeTrack);

		Gui.click(radio("ISO"));
		assertEquals(1, main.g_msrtype);
		Gui.click(main.g_msrtrack[2]);
		assertSame(main.g_msrtrack[2], main.g_activeTrack);
		assertTrue(track3.isSelected());

		// A press on JIS-II released outside it leaves the reader as it is.
		Gui.pressAndLeave(radio("JIS-II"));
		assertEquals(1, main.g_msrtype);
		assertTrue(track3.isEnabled());
	}

	@Test
	public void translationChoiceAndTable() throws Exception
	{
		Gui.click(radio("User Defined"));
		assertEquals(1, main.g_msrtrans);
		Gui.click(radio("Use Default"));
		assertEquals(0, main.g_msrtrans);

		Gui.edt(() -> { msr.MSRTranspanel.transTable.setValueAt("X", 1, 1); msr.MSRTranspanel.transTable.setValueAt("YZ", 2, 1); });
		assertEquals('X', main.g_msrtrack[0].g_transTable[1]);
		// "YZ" is two characters, so entry 2 keeps '"' while the single "X" is stored.
		assertEquals('"', main.g_msrtrack[0].g_transTable[2]);
		assertTrue(main.Modified);

		Gui.click(main.g_msrtrack[1]);
		// Choosing another track reloads the 16-row table from that track.
		assertEquals(16, msr.MSRTranspanel.transTable.getRowCount());
		assertEquals("0", msr.MSRTranspanel.transTable.getValueAt(0, 1));
	}

	@Test
	public void mappingToTheKeyboardLanguage() throws Exception
	{
		main.g_phylayout = 2;
		// Format 1 and layout 2 are set before the tab is fetched again, so the French option
		// appears on it.
		Gui.edt(() -> main.setConfigFormat(1));
		msr = showMsrTab();
		main.g_msrtrack[1].trackPrefix.addKey(KeyEvent.VK_A);
		main.g_msrtrack[1].g_transTable[0] = 'Q';

		// A press released outside the button changes neither the layout nor the header.
		Gui.pressAndLeave(radio("Current Keyboard Language (French)"));
		assertEquals(0, main.g_msrlayout);
		assertEquals("A", main.g_msrtrack[1].getPrefix().getContent());

		Gui.click(radio("Current Keyboard Language (French)"));
		assertEquals(2, main.g_msrlayout);
		// Choosing French clears track 1's header and resets its first table entry from 'Q' to
		// '0'.
		assertEquals("", main.g_msrtrack[1].getPrefix().getContent());
		assertEquals('0', main.g_msrtrack[1].g_transTable[0]);

		Gui.click(radio("Default (US)"));
		assertEquals(0, main.g_msrlayout);
	}
}
