package BrivoLor;

import java.io.File;
import java.nio.file.Files;

/**
 * STAND-IN for the POS keyboard and its driver, a device that is not here. PrankSystem talks to it
 * as it would to the driver. Its settings are system properties, read when it is created:
 *   keyboard.type     0-4, the keyboard attached (0: nothing attached); default 2
 *   keyboard.firmware the firmware version, like 3.27; default 3.27
 *   keyboard.profile  a file holding the profile the keyboard has stored: an upload reads it, a
 *                     download writes it. Without it the keyboard starts with nothing stored and
 *                     keeps a download in memory.
 */
public class PrankKeyboard
{
	public static final int READ_PROFILE    = 1;
	public static final int WRITE_PROFILE   = 2;
	public static final int WRITE_FIRMWARE  = 3;
	public static final int WRITE_MSR_TRACK = 4;

	private static final int NOT_FOUND = -3;
	private static final int COMMUNICATION_ERROR = -2;
	private static final int NO_ACK = -4;

	private int    g_type = Integer.getInteger("keyboard.type", 2);
	private String g_profileFile = System.getProperty("keyboard.profile");
	private int    g_fwMajor = 0;
	private int    g_fwMinor = 0;
	private byte[] g_stored = null;

	private int    g_what = 0;
	private byte[] g_buffer = null;

	public PrankKeyboard()
	{
		String[] firmware = System.getProperty("keyboard.firmware", "3.27").split("\\.");
		g_fwMajor = Integer.parseInt(firmware[0]);
		g_fwMinor = Integer.parseInt(firmware[1]);
	}

	/**
	 * The keyboard type, plus 0x10 when the stored profile is in format 1.
	 */
	public int query()
	{
		if (g_type == 0) return NOT_FOUND;
		byte[] profile = stored();
		return (profile != null && profile.length > 1 && profile[1] == 1) ? (g_type | 0x10) : g_type;
	}

	/**
	 * Firmware major and minor, then the stored profile's configuration version and name; the last
	 * byte is 0xFF when nothing is stored.
	 */
	public byte[] version()
	{
		if (g_type == 0) return null;
		byte[] version = new byte[36];
		version[0] = (byte) g_fwMajor;
		version[1] = (byte) g_fwMinor;
		byte[] profile = stored();
		if (profile != null && profile.length >= 36)
			System.arraycopy(profile, 2, version, 2, 34);
		else
			version[35] = (byte) 0xFF;
		return version;
	}

	/**
	 * Starts moving len bytes: READ_PROFILE from the keyboard, the others to it.
	 */
	public int open(int what, int len)
	{
		if (g_type == 0) return NOT_FOUND;
		if (len == 0) return NO_ACK;
		g_what = what;
		g_buffer = new byte[len];
		if (what != READ_PROFILE) return 0;
		byte[] profile = stored();
		if (profile == null || profile.length != len) return COMMUNICATION_ERROR;
		g_buffer = profile;
		return 0;
	}

	/**
	 * Moves one block; returns its length.
	 */
	public int transfer(byte[] data, int offset, int len)
	{
		if (g_what == READ_PROFILE)
			System.arraycopy(g_buffer, offset, data, offset, len);
		else
			System.arraycopy(data, offset, g_buffer, offset, len);
		return len;
	}

	/**
	 * Ends the move; a profile or firmware that was sent takes effect.
	 */
	public int close()
	{
		if (g_what == WRITE_FIRMWARE)
		{
			g_fwMajor = g_buffer[0];
			g_fwMinor = (g_buffer.length > 1) ? g_buffer[1] : 0;
		}
		else if (g_what == WRITE_PROFILE)
		{
			if (g_profileFile == null)
				g_stored = g_buffer;
			else
				try { Files.write(new File(g_profileFile).toPath(), g_buffer); }
				catch (Exception e) { return COMMUNICATION_ERROR; }
		}
		return 0;
	}

	private byte[] stored()
	{
		if (g_profileFile == null) return g_stored;
		try { return Files.readAllBytes(new File(g_profileFile).toPath()); }
		catch (Exception e) { return null; }
	}
}
