/*
 * Tests the configuration-file panel through the real window, which Gui starts and drives. Each
 * test takes the panel from tab 0, clicks its widgets on the event thread, then checks the main
 * window's fields and status line. A panel reads the window's fields only when it is built, so a
 * test that changes a field first rebuilds the tabs by applying the same format again.
 */
package BrivoLor;

import static org.junit.Assert.*;

import java.awt.Color;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ConfigurationFileConfigTest
{
	private PrankConfigMain main;

	@Before
	public void setUp() throws Exception
	{
		// A new program window for each test; tearDown disposes of every window.
		main = Gui.start();
	}

	@After
	public void tearDown() throws Exception
	{
		Gui.close(main);
	}

	private ConfigurationFileConfig panel() throws Exception
	{
		// Read on the event thread; after a rebuild it returns a different panel object.
		return Gui.edt(() -> (ConfigurationFileConfig) main.g_tabs.getComponentAt(0));
	}

	/** The panels read the window's values when they are built; Apply of the same format rebuilds them. */
	private ConfigurationFileConfig rebuild() throws Exception
	{
		Gui.edt(() -> main.setConfigFormat(main.g_configformat));
		return panel();
	}

	@Test
	public void startOpensWindowWithBothTabs() throws Exception
	{
		assertEquals("Config File Format", main.g_tabs.getTitleAt(0));
		assertEquals("MSR", main.g_tabs.getTitleAt(1));
		assertTrue(main.g_tabs.getComponentAt(1) instanceof MSRTrackConfig);
		// No query has found a keyboard yet, so both stay disabled.
		assertFalse(main.btnUploadKbd.isEnabled());
		assertFalse(main.g_menuDownload.isEnabled());
	}

	@Test
	public void applyStoresTheValues() throws Exception
	{
		// Set before the rebuild so that the panel is built for keyboard type 2.
		main.g_kbtype = 2;
		ConfigurationFileConfig p = rebuild();
		Gui.edt(() -> { p.VersionVal.setText("1234"); p.ComponentID.setText("Shop 1"); });
		Gui.click(p.jcbLedMsg);
		Gui.click(p.kbr1);
		Gui.click(p.kbi2);
		Gui.click(p.btnApply);

		assertEquals("1234", main.g_cfgver);
		assertEquals("Shop 1", main.g_componentID);
		assertEquals(7, main.g_ledset);
		assertEquals(0, main.g_67kMsr);
		assertEquals(0, main.g_interfaceVer);
		assertEquals(1, main.g_configformat);
		assertTrue(main.Modified);
		assertEquals("Configuration Data is modified", main.g_status.getText());
		assertEquals("Shop 1", panel().ComponentID.getText());

		// A format-0 panel shows Wait and Offline on, and Apply stores them so.
		main.g_ledset = 0;
		// The format-0 panel is built with g_ledset 0, and Apply is still expected to store 3.
		Gui.edt(() -> main.setConfigFormat(0));
		Gui.click(panel().btnApply);
		assertEquals(3, main.g_ledset);
	}

	@Test
	public void applyRejectsBadVersionOrName() throws Exception
	{
		ConfigurationFileConfig p = panel();
		// Each case holds the version, the name and a piece of the expected red message; the last
		// name has 33 characters.
		String[][] cases = {{"12a4", "Shop", "Config File Version"}, {"", "Shop", "Config File Version"},
		                    {"0500", "", "can't empty"}, {"0500", "123456789012345678901234567890123", "over maximum 32"}};
		for (String[] c : cases)
		{
			Gui.edt(() -> { p.VersionVal.setText(c[0]); p.ComponentID.setText(c[1]); });
			Gui.click(p.btnApply);
			assertTrue(main.g_status.getText(), main.g_status.getText().contains(c[2]));
			assertEquals(Color.red, main.g_status.getForeground());
		}
		// After every rejected Apply the start values are unchanged and nothing is marked
		// modified.
		assertEquals("0400", main.g_cfgver);
		assertEquals("IBM Keyboard Configuration", main.g_componentID);
		assertFalse(main.Modified);
	}

	@Test
	public void applyOfTheOtherFormatRebuildsBothPanels() throws Exception
	{
		ConfigurationFileConfig p = panel();
		Gui.click(p.kbc2);
		Gui.click(p.btnApply);
		// Cancel on the warning keeps format 1; answering Ok on the second Apply switches to
		// format 0.
		assertEquals("Open configuration file will be overwritten.", Gui.answer("Cancel"));
		assertEquals(1, main.g_configformat);
		assertFalse(main.Modified);
		Gui.click(p.btnApply);
		Gui.answer("Ok");
		assertEquals(0, main.g_configformat);
		// A different panel object shows that both tabs were rebuilt.
		assertNotSame(p, panel());
		assertFalse(panel().kbc1.isSelected());
		MSRTrackConfig msr = (MSRTrackConfig) main.g_tabs.getComponentAt(1);
		// In format 0 the translation tab is not placed in any container.
		assertNull("no translation tab in format 0", msr.tabbedpane.getParent());
	}

	@Test
	public void defaultButtonPutsTheDefaultsIntoTheWidgets() throws Exception
	{
		ConfigurationFileConfig p = panel();
		assertSame(p.btnApply.getParent(), p.btnDefValue.getParent());
		Gui.edt(() -> { p.VersionVal.setText("9999"); p.ComponentID.setText("x"); });
		Gui.click(p.jcbLedWait);
		Gui.click(p.btnDefValue);

		assertEquals("0400", p.VersionVal.getText());
		assertEquals("IBM Keyboard Configuration", p.ComponentID.getText());
		assertTrue(p.jcbLedWait.isSelected());
		assertTrue(p.kbc2.isSelected());
		assertEquals(Color.red, main.g_status.getForeground());
		assertEquals("Press 'Apply' to let default setting take effect", main.g_status.getText());
		// Default changes only the widgets; the format stays 1 until Apply.
		assertEquals(1, main.g_configformat);
	}

	@Test
	public void versionButtonsSetTheWidgetsAndTheKeylock() throws Exception
	{
		main.g_kbtype = 2;
		ConfigurationFileConfig p = rebuild();
		// A press released outside the button fires no action, so g_kblock keeps 1.
		Gui.pressAndLeave(p.kbc2);
		assertEquals(1, main.g_kblock);
		assertTrue(p.ComponentID.isEnabled());
		Gui.click(p.kbc2);
		assertEquals(0, main.g_kblock);
		assertFalse(p.ComponentID.isEnabled());
		assertTrue(p.kbi1.isSelected());
		assertFalse(p.kbi1.isEnabled());
		assertTrue(p.jcbLedOffline.isSelected());
		assertFalse(p.jcbLedMsg.isEnabled());

		Gui.click(p.kbc1);
		assertEquals(1, main.g_kblock);
		assertTrue(p.ComponentID.isEnabled());
		assertTrue(p.kbi2.isSelected());
		assertTrue(p.kbi2.isEnabled());
		assertFalse(p.jcbLedOffline.isSelected());
		assertTrue(p.jcbLedMsg.isEnabled());

		// The 32-key keypad is held to Version 2.
		main.g_kbtype = 4;
		ConfigurationFileConfig keypad = rebuild();
		Gui.click(keypad.kbc2);
		assertEquals(1, main.g_kblock);
		assertTrue(keypad.kbc1.isSelected());
	}
}
