/*
 * Tests the keyboard commands against a keyboard whose type, firmware and stored profile come from
 * the system properties "keyboard.type", "keyboard.firmware" and "keyboard.profile". Each test
 * starts the window, clicks a command and answers every message box through Gui. It then waits
 * until no operation is busy before checking the fields. Changing the keyboard mid-test means
 * setting the properties and making a new PrankSystem, which creates its own PrankKeyboard.
 */
package BrivoLor;

import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JFileChooser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class KeyboardCommunicationTest
{
	private PrankConfigMain main;

	@Before
	public void setUp()
	{
		// Cleared before each test so that properties from an earlier test do not carry over.
		System.clearProperty("keyboard.type");
		System.clearProperty("keyboard.firmware");
		System.clearProperty("keyboard.profile");
	}

	@After
	public void tearDown() throws Exception
	{
		Gui.close(main);
	}

	/** A file holding a format-1 profile of a 67-key keyboard named "Shop", version 0512. */
	private File storedProfile() throws Exception
	{
		// A second window writes the file with the real getProfile, so the file has the layout
		// setProfile accepts; it is closed before the test's own window starts.
		PrankConfigMain other = Gui.start();
		other.g_kbtype = 2;
		other.g_cfgver = "0512";
		other.g_componentID = "Shop";
		other.g_msrtype = 2;
		// Track 1 gets header key A, and table entry 1 (track character 0x21) is set to send 'X';
		// the upload test checks both.
		other.g_msrtrack[0].trackPrefix.addKey(KeyEvent.VK_A);
		other.g_msrtrack[0].g_transTable[1] = 'X';
		File file = File.createTempFile("profile", ".bin");
		file.deleteOnExit();
		Files.write(file.toPath(), other.getProfile());
		Gui.close(other);
		System.setProperty("keyboard.profile", file.getPath());
		return file;
	}

	/** Another keyboard, as its settings now say, in place of the one the window started with. */
	private void attach(String type, String firmware)
	{
		System.setProperty("keyboard.type", type);
		System.setProperty("keyboard.firmware", firmware);
		// The driver is created with the PrankSystem, so a new one is needed to pick up the new
		// properties.
		main.system = new PrankSystem(main);
	}

	private String query() throws Exception
	{
		// A query answers one box with Ok, then returns the message of the box answered with OK.
		Gui.click(main.btnQueryKbd);
		Gui.answer("Ok");
		return Gui.answer("OK");
	}

	private String command(javax.swing.JButton button) throws Exception
	{
		Gui.click(button);
		String message = Gui.answer("OK");
		// Waiting here lets the next step see the finished operation.
		Gui.waitIdle();
		return message;
	}

	@Test
	public void queryNamesTheKeyboardAndResetsForAnotherType() throws Exception
	{
		storedProfile();
		main = Gui.start();
		// These are set so that the reset after a new keyboard type can be seen.
		main.Modified = true;
		main.g_cfgver = "0999";
		Gui.click(main.btnQueryKbd);
		Gui.answer("Ok");
		assertTrue(Gui.answer("Ok").startsWith("New Keyboard Type detected."));
		assertEquals("67-Key Keyboard\nApplication Firmware V03.27\nConfiguration File V0512\nConfiguration Name: Shop",
		             Gui.answer("OK"));
		assertEquals(2, main.g_kbtype);
		assertEquals("0400", main.g_cfgver);
		assertFalse(main.Modified);
		assertTrue(main.btnUploadKbd.isEnabled() && main.btnDownloadKbd.isEnabled());
		assertTrue(main.g_menuUpload.isEnabled() && main.g_menuDownload.isEnabled());

		// Type 0 is reported as no supported keyboard.
		attach("0", "3.27");
		assertEquals("No supported keyboard was found.", query());
	}

	@Test
	public void uploadFillsBothPanels() throws Exception
	{
		storedProfile();
		main = Gui.start();
		query();
		assertEquals("Upload Complete !!", command(main.btnUploadKbd));
		assertEquals("Shop", main.g_componentID);
		assertEquals("Shop", ((ConfigurationFileConfig) main.g_tabs.getComponentAt(0)).ComponentID.getText());
		MSRTrackConfig msr = (MSRTrackConfig) main.g_tabs.getComponentAt(1);
		assertEquals("A", msr.prefixJTA.getText());
		assertEquals(2, main.g_msrtype);
		assertTrue(Gui.find(msr, javax.swing.JRadioButton.class, "JIS-II").isSelected());
		// This entry comes from the format-1 part of the profile, so the tables were read as well.
		assertEquals('X', main.g_msrtrack[0].g_transTable[1]);

		attach("2", "3.20");
		// Firmware 3.20 with the stored format-1 profile gives the mismatch message.
		assertTrue(command(main.btnUploadKbd).startsWith("Firmware Version and Configuration Format not Match"));
		System.clearProperty("keyboard.profile");
		attach("2", "3.27");
		assertEquals("Upload Failed, Please Try Again !", command(main.btnUploadKbd));

		// An old-format keyboard that gives no version still uploads.
		File old = File.createTempFile("old", ".bin");
		old.deleteOnExit();
		// Format 0 makes getProfile write a 2796-byte profile with no translation tables.
		Gui.edt(() -> main.setConfigFormat(0));
		Files.write(old.toPath(), main.getProfile());
		System.setProperty("keyboard.profile", old.getPath());
		// A version() that returns null stands for a keyboard that gives no version.
		main.system = new PrankSystem(main) { public byte[] version() { return null; } };
		assertEquals("Upload Complete !!", command(main.btnUploadKbd));
	}

	@Test
	public void downloadGoesToTheKeyboardAndComesBack() throws Exception
	{
		main = Gui.start();
		query();
		main.g_componentID = "Counter 2";
		assertEquals("Download Complete !!", command(main.btnDownloadKbd));
		// The next query names the downloaded name, and Upload brings it back over "Other".
		assertTrue(query().endsWith("Configuration Name: Counter 2"));
		main.g_componentID = "Other";
		command(main.btnUploadKbd);
		assertEquals("Counter 2", main.g_componentID);

		// A type-3 keyboard refuses the profile built for type 2.
		attach("3", "3.27");
		assertEquals("Keyboard type not match !!", command(main.btnDownloadKbd));
	}

	@Test
	public void firmwareUpdateFromTheMenu() throws Exception
	{
		main = Gui.start();
		File image = File.createTempFile("firmware", ".bin");
		image.deleteOnExit();
		// The first two bytes, 4 and 1, show up in the next query as V04.01.
		Files.write(image.toPath(), new byte[] {4, 1, 0x55, 0x66});
		assertEquals("Update Complete !!", updateFirmware(image));
		assertTrue(query().contains("Application Firmware V04.01"));

		Files.write(image.toPath(), new byte[0]);
		// An empty image gets no acknowledgement from the keyboard.
		assertEquals("No ACK Response!", updateFirmware(image));
	}

	private String updateFirmware(File image) throws Exception
	{
		// Item 3 of the Keyboard menu is Update Firmware...
		javax.swing.JMenuItem item = (javax.swing.JMenuItem) main.getJMenuBar().getMenu(0).getMenuComponent(3);
		Gui.press(item);
		JFileChooser chooser = Gui.await(JFileChooser.class);
		Gui.edt(() -> { chooser.setSelectedFile(image); chooser.approveSelection(); });
		String message = Gui.answer("OK");
		Gui.waitIdle();
		return message;
	}

	@Test
	public void uploadToAFileWithoutTheMainWindow() throws Exception
	{
		File stored = storedProfile();
		File out = File.createTempFile("upload", ".bin");
		out.deleteOnExit();
		// With no main window, PrankSystem's mouse calls skip the glass pane, and the upload goes
		// to the file, which must equal the stored profile byte for byte.
		Gui.edt(() -> new PrankProgressDialog(new PrankSystem(null), "Upload").upload(out.getPath()));
		Gui.waitIdle();
		assertArrayEquals(Files.readAllBytes(stored.toPath()), Files.readAllBytes(out.toPath()));
	}

	@Test
	public void profileRules() throws Exception
	{
		main = Gui.start();
		main.g_kbtype = 1;
		main.g_componentID = "Round Trip";
		byte[] profile = main.getProfile();
		assertEquals(3056, profile.length);
		main.g_componentID = "changed";
		assertTrue(main.setProfile(profile));
		assertEquals("Round Trip", main.g_componentID);

		// Four profiles, each with one rule broken; none may change the window.
		byte[][] bad = {new byte[2796], profile.clone(), profile.clone(), profile.clone()};
		System.arraycopy(profile, 0, bad[0], 0, 2796);   // format 1 in the size of format 0
		bad[1][0] = 5;                                   // keyboard type
		bad[2][1] = 2;                                   // format
		bad[3][40] = 3;                                  // reader type
		for (byte[] b : bad)
			assertFalse(main.setProfile(b));
		assertEquals("Round Trip", main.g_componentID);

		// With byte 1 set to 0, the first array becomes a valid format-0 profile of its own size.
		bad[0][1] = 0;
		assertTrue("format 0 in its own size", main.setProfile(bad[0]));
		assertEquals(0, main.g_configformat);
	}
}
