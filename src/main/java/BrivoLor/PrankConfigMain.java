/*
 * Holds the keyboard configuration as plain fields plus three MSRTrack objects, and turns it into
 * a byte profile with getProfile and back with setProfile. Query, Upload, Download and Update
 * Firmware each open a PrankProgressDialog on the one shared PrankSystem, and Download hands it
 * getProfile(). Every change to the values the tabs show ends in buildPanels, which replaces both
 * tabs on the event thread. Upload and Download start disabled, and the menu items follow
 * g_isconnection through updateMenuBar.
 */
package BrivoLor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

//=====Main Window: the keyboard's configuration, its panels and the keyboard commands====
public class PrankConfigMain extends JFrame implements ActionListener
{
	// Profile sizes for format 0 and format 1; the translation tables start at PROFILE_SIZE[0].
	private static final int[] PROFILE_SIZE = {2796, 3056};
	// The one-byte values at offsets 36-44 of a profile: their lowest and highest values.
	private static final int[] VALUE_MIN = {0, 0, 0, 0, 1, 0, 0, 0, 0};
	/**
	 * Index i checks offset 36+i, in the order of the values array in getProfile; for example,
	 * index 4 is g_msrtype at offset 40 with range 1-2, so a 3 there makes setProfile return
	 * false.
	 */
	private static final int[] VALUE_MAX = {1, 1, 7, 1, 2, 15, 1, 13, 13};

	// Both are kept by resetConfiguration; a query sets the keyboard type.
	protected int     g_configformat = 1;
	/**
	 * Written as profile byte 0; setProfile accepts only 1-4 there.
	 */
	protected int     g_kbtype = 0;

	/**
	 * Four decimal digits: "0512" is stored as the bytes 5 and 12 at offsets 2 and 3, and
	 * setProfile turns them back into "0512" with %02d.
	 */
	protected String  g_cfgver;
	protected String  g_componentID;
	protected int     g_interfaceVer;
	protected int     g_67kMsr;
	protected int     g_ledset;
	protected int     g_kblock;
	protected int     g_msrtype;
	protected int     g_msrtrackenable;
	protected int     g_msrtrans;
	protected int     g_msrlayout;
	protected int     g_phylayout;
	protected boolean Modified;

	protected boolean g_fwCheck = false;
	protected boolean g_isconnection = false;

	/**
	 * Track 1 carries 64 characters from 0x20, and tracks 2 and 3 carry 16 from 0x30; each
	 * translation table still has 64 bytes, and the entries past the count stay 0.
	 */
	protected MSRTrack[] g_msrtrack = {new MSRTrack("Track-1", 0x20, 64), new MSRTrack("Track-2", 0x30, 16),
	                                   new MSRTrack("Track-3", 0x30, 16)};
	protected MSRTrack   g_activeTrack = g_msrtrack[0];

	protected JButton     btnQueryKbd = null;
	protected JButton     btnUploadKbd = null;
	protected JButton     btnDownloadKbd = null;
	protected JMenuItem   g_menuUpload = null;
	protected JMenuItem   g_menuDownload = null;
	protected JTabbedPane g_tabs = null;
	protected JLabel      g_status = null;
	protected PrankSystem system = null;

	public PrankConfigMain()
	{
		super("POS Keyboard Configuration");
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		system = new PrankSystem(this);
		// The glass pane takes the mouse while PrankSystem shows it.
		getGlassPane().addMouseListener(new MouseAdapter(){});

		JMenu kbdMenu = new JMenu("Keyboard");
		kbdMenu.add(newMenuItem("Query"));
		// Kept so that updateMenuBar can enable them.
		g_menuUpload = kbdMenu.add(newMenuItem("Upload"));
		g_menuDownload = kbdMenu.add(newMenuItem("Download"));
		kbdMenu.add(newMenuItem("Update Firmware..."));
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(kbdMenu);
		setJMenuBar(menuBar);

		btnQueryKbd = new JButton("Query");
		btnUploadKbd = new JButton("Upload");
		btnDownloadKbd = new JButton("Download");
		JPanel buttonRow = new JPanel(new FlowLayout(FlowLayout.LEFT));
		// All three buttons go to actionPerformed, which tells them apart by their text.
		for (JButton button : new JButton[] {btnQueryKbd, btnUploadKbd, btnDownloadKbd})
		{
			button.addActionListener(this);
			buttonRow.add(button);
		}
		// Upload and Download wait for a query that finds a keyboard.
		btnUploadKbd.setEnabled(false);
		btnDownloadKbd.setEnabled(false);
		// g_isconnection is still false here, so the menu items start disabled as well.
		updateMenuBar();

		g_tabs = new JTabbedPane();
		g_status = new JLabel(" ");
		g_status.setBorder(BorderFactory.createLoweredBevelBorder());
		g_status.setPreferredSize(new Dimension(700, 22));
		getContentPane().add(buttonRow, BorderLayout.NORTH);
		getContentPane().add(g_tabs, BorderLayout.CENTER);
		getContentPane().add(g_status, BorderLayout.SOUTH);

		// This also builds the tabs, so it has to come after g_tabs exists and before pack sizes
		// the window.
		resetConfiguration();
		pack();
		setLocationRelativeTo(null);
	}

	public static void main(String[] args)
	{
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				new PrankConfigMain().setVisible(true);
			}
		});
	}

	private JMenuItem newMenuItem(String text)
	{
		JMenuItem item = new JMenuItem(text);
		item.addActionListener(this);
		return item;
	}

	//------------------------- keyboard commands ---------------------------
	public void actionPerformed(ActionEvent e)
	{
		String command = e.getActionCommand();
		// A button's or menu item's action command is its text unless set otherwise, so these
		// strings must match the labels given above.
		if (command.equals("Query"))
			new PrankProgressDialog(this, system, "Query Keyboard").query();
		else if (command.equals("Upload"))
			new PrankProgressDialog(this, system, "Upload Configuration from Keyboard").upload();
		else if (command.equals("Download"))
			new PrankProgressDialog(this, system, "Download Configuration to Keyboard").download(getProfile());
		else if (command.equals("Update Firmware..."))
		{
			JFileChooser chooser = new JFileChooser();
			if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return;
			try
			{
				// The whole file is read into memory; if reading fails, a red status line is shown
				// and no dialog opens.
				byte[] code = Files.readAllBytes(chooser.getSelectedFile().toPath());
				new PrankProgressDialog(this, system, "Update Keyboard Firmware").codeUpdateFirmware(code);
			}
			catch (Exception ex)
			{
				printStatusMsg(Color.red, "Firmware file can't be read: " + chooser.getSelectedFile());
			}
		}
	}

	public void printStatusMsg(String msg)
	{
		printStatusMsg(Color.black, msg);
	}

	/**
	 * Every message sets the colour again, so an earlier red one does not carry over.
	 */
	public void printStatusMsg(Color color, String msg)
	{
		g_status.setForeground(color);
		g_status.setText(msg);
	}

	/**
	 * Upload and Download need a keyboard that a query found.
	 */
	public void updateMenuBar()
	{
		g_menuUpload.setEnabled(g_isconnection);
		g_menuDownload.setEnabled(g_isconnection);
	}

	//------------------------- configuration ---------------------------
	public void setConfigFormat(int format)
	{
		// Only the format changes; it decides the profile size and whether the translation tables
		// go into it.
		g_configformat = format;
		buildPanels();
	}

	/**
	 * The start values again for all but the keyboard type and the format.
	 */
	public void resetConfiguration()
	{
		g_cfgver = "0400";
		g_componentID = "IBM Keyboard Configuration";
		g_interfaceVer = 1;
		g_67kMsr = 1;
		g_ledset = 3;
		g_kblock = 1;
		g_msrtype = 1;
		g_msrtrackenable = 0;
		g_msrtrans = 0;
		g_msrlayout = 0;
		g_phylayout = 0;
		Modified = false;
		setMSRdefaultValue();
		buildPanels();
	}

	/**
	 * Header, trailer and translation of all three tracks back to their defaults.
	 */
	public void setMSRdefaultValue()
	{
		for (int i = 0; i < g_msrtrack.length; i++)
		{
			g_msrtrack[i].setPrefixDefaultValue();
			g_msrtrack[i].setPostfixDefaultValue();
			g_msrtrack[i].setTransDefaultValue();
		}
		repaint();
	}

	/**
	 * Each panel reads the values when it is built, so both are built anew, on the event thread.
	 */
	private void buildPanels()
	{
		// When called from another thread, the method runs itself on the event thread and waits,
		// so the caller sees the new tabs on return; a failure is printed, not thrown.
		if (!SwingUtilities.isEventDispatchThread())
		{
			try
			{
				SwingUtilities.invokeAndWait(new Runnable(){
					public void run(){
						buildPanels();
					}
				});
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return;
		}
		// Keeps the chosen tab across the rebuild; -1, when there are no tabs yet, becomes 0.
		int selected = Math.max(g_tabs.getSelectedIndex(), 0);
		g_tabs.removeAll();
		g_tabs.addTab("Config File Format", new ConfigurationFileConfig(this));
		g_tabs.addTab("MSR", new MSRTrackConfig(this));
		g_tabs.setSelectedIndex(selected);
	}

	//------------------------- profile ---------------------------
	/**
	 * The profile for Download, built from the window's values.
	 */
	public byte[] getProfile()
	{
		// 2796 bytes for format 0 or 3056 for format 1; every byte not written below stays 0.
		byte[] profile = new byte[PROFILE_SIZE[g_configformat]];
		int[] values = {g_67kMsr, g_interfaceVer, g_ledset, g_kblock, g_msrtype, g_msrtrackenable,
		                g_msrtrans, g_msrlayout, g_phylayout};
		profile[0] = (byte) g_kbtype;
		profile[1] = (byte) g_configformat;
		// "0400" gives 4 at offset 2 and 0 at offset 3.
		profile[2] = (byte) Integer.parseInt(g_cfgver.substring(0, 2));
		profile[3] = (byte) Integer.parseInt(g_cfgver.substring(2, 4));
		byte[] name = g_componentID.getBytes(StandardCharsets.US_ASCII);
		// The name fills offsets 4-35 and is cut at 32 bytes; a shorter name is followed by 0
		// bytes, which setProfile takes as its end.
		System.arraycopy(name, 0, profile, 4, Math.min(name.length, 32));
		for (int i = 0; i < values.length; i++)
			profile[36 + i] = (byte) values[i];
		// Each track has 64 bytes from 48+t*64, with the header there and the trailer 32 bytes
		// later, so track 3 is at 176 and 208; the tables follow only in format 1, at 2796, 2860
		// and 2924.
		for (int t = 0; t < 3; t++)
		{
			putSequence(profile, 48 + t * 64, g_msrtrack[t].trackPrefix);
			putSequence(profile, 80 + t * 64, g_msrtrack[t].trackPostfix);
			if (g_configformat == 1)
				System.arraycopy(g_msrtrack[t].g_transTable, 0, profile, PROFILE_SIZE[0] + t * 64, 64);
		}
		return profile;
	}

	/**
	 * Reads a profile into the window's values and tracks; false when its size is not the one for
	 * its format or a value is out of range.
	 */
	public boolean setProfile(byte[] profile)
	{
		// The format byte is read before the size is checked; an array of 0 or 1 bytes gives -1
		// and is rejected.
		int format = (profile.length > 1) ? profile[1] : -1;
		// For example, format 1 with 2796 bytes fails here.
		if (format < 0 || format > 1 || profile.length != PROFILE_SIZE[format])
			return false;
		// Bytes are signed, so any value above 127 reads as negative and fails these checks.
		if (profile[0] < 1 || profile[0] > 4 || profile[2] < 0 || profile[2] > 99 || profile[3] < 0 || profile[3] > 99)
			return false;
		// All checks come before the first field is set, so a rejected profile leaves the window
		// as it was.
		for (int i = 0; i < VALUE_MIN.length; i++)
			if (profile[36 + i] < VALUE_MIN[i] || profile[36 + i] > VALUE_MAX[i])
				return false;

		g_kbtype = profile[0];
		g_configformat = format;
		g_cfgver = String.format("%02d%02d", profile[2], profile[3]);
		int len = 0;
		// The name ends at the first 0 byte or after 32 bytes.
		while (len < 32 && profile[4 + len] != 0)
			len++;
		g_componentID = new String(profile, 4, len, StandardCharsets.US_ASCII);
		g_67kMsr = profile[36];
		g_interfaceVer = profile[37];
		g_ledset = profile[38];
		g_kblock = profile[39];
		g_msrtype = profile[40];
		g_msrtrackenable = profile[41];
		g_msrtrans = profile[42];
		g_msrlayout = profile[43];
		g_phylayout = profile[44];
		for (int t = 0; t < 3; t++)
		{
			getSequence(profile, 48 + t * 64, g_msrtrack[t].trackPrefix);
			getSequence(profile, 80 + t * 64, g_msrtrack[t].trackPostfix);
			// A format-0 profile leaves the translation tables as they were.
			if (format == 1)
				System.arraycopy(profile, PROFILE_SIZE[0] + t * 64, g_msrtrack[t].g_transTable, 0, 64);
		}
		buildPanels();
		return true;
	}

	// 32 key codes, 0 ending a shorter sequence.
	private void putSequence(byte[] profile, int offset, KeySequence sequence)
	{
		// Only length() bytes are written, and the 0 bytes after them end the sequence for
		// getSequence.
		for (int i = 0; i < sequence.length(); i++)
			profile[offset + i] = (byte) sequence.getKey(i);
	}

	private void getSequence(byte[] profile, int offset, KeySequence sequence)
	{
		sequence.clear();
		// & 0xFF undoes the sign, so key 200, stored as -56, reads back as 200; reading stops at a
		// 0 byte or after 32 keys.
		for (int i = 0; i < KeySequence.LIMIT && profile[offset + i] != 0; i++)
			sequence.addKey(profile[offset + i] & 0xFF);
	}
}
