package BrivoLor;

import java.awt.KeyboardFocusManager;

//=====Device layer: talks to the keyboard through its driver====
public class PrankSystem
{
	private static final int PRANK_COMMUNICATION_ERROR = -2;
	private static final int BLOCK_SIZE = 64;

	private PrankConfigMain mainfrm = null;
	private PrankKeyboard   driver = new PrankKeyboard();
	private int retry = 3;

	// The transfer under way, for ProgressDisplayThread.
	private volatile boolean g_busy = false;
	private volatile int     g_done = 0;
	private volatile int     g_total = 0;

	public PrankSystem(PrankConfigMain mainfrm)
	{
		this.mainfrm = mainfrm;
	}

	public int getRetry()
	{
		return retry;
	}

	public void setRetry(int retry)
	{
		this.retry = retry;
	}

	/**
	 * The keyboard type 1-4 (0: no supported keyboard), plus 0x10 for a format-1 configuration;
	 * negative on failure.
	 */
	public int queryDevice()
	{
		int type = PRANK_COMMUNICATION_ERROR;
		for (int i = 0; i < retry && type < 0; i++)
			type = driver.query();
		return type;
	}

	public byte[] version()
	{
		byte[] version = null;
		for (int i = 0; i < retry && version == null; i++)
			version = driver.version();
		return version;
	}

	/**
	 * The profile stored in the keyboard, or an empty array when that fails.
	 */
	public byte[] uploadProfile(int size)
	{
		byte[] profile = new byte[size];
		return (move(PrankKeyboard.READ_PROFILE, profile, size) < 0) ? new byte[0] : profile;
	}

	public int downloadProfile(byte[] data, int len)
	{
		return move(PrankKeyboard.WRITE_PROFILE, data, len);
	}

	public int codeUpdateFirmware(byte[] data, int len)
	{
		return move(PrankKeyboard.WRITE_FIRMWARE, data, len);
	}

	public void setMSRTrack(byte trackconf)
	{
		move(PrankKeyboard.WRITE_MSR_TRACK, new byte[] {trackconf}, 1);
	}

	/**
	 * The glass pane of the main window takes the mouse while it is shown.
	 */
	public void disableMouse()
	{
		if (mainfrm != null) mainfrm.getGlassPane().setVisible(true);
	}

	public void enableMouse()
	{
		if (mainfrm != null) mainfrm.getGlassPane().setVisible(false);
	}

	/**
	 * No window of the program keeps the keyboard's keys while it is talked to.
	 */
	public void unHookKeyboard()
	{
		KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
	}

	public boolean isBusy()
	{
		return g_busy;
	}

	/**
	 * The part of the transfer under way that is done, 0-100.
	 */
	public int getProgress()
	{
		return (g_total == 0) ? 0 : (int) (100L * g_done / g_total);
	}

	/**
	 * Moves len bytes of data to or from the keyboard in blocks; 0 or more on success, negative
	 * on failure.
	 */
	private int move(int what, byte[] data, int len)
	{
		int rval = PRANK_COMMUNICATION_ERROR;
		g_total = len;
		g_busy = true;
		for (int i = 0; i < retry && rval < 0; i++)
		{
			rval = driver.open(what, len);
			for (g_done = 0; rval >= 0 && g_done < len; g_done += rval)
				rval = driver.transfer(data, g_done, Math.min(BLOCK_SIZE, len - g_done));
			if (rval >= 0)
				rval = driver.close();
		}
		g_busy = false;
		return rval;
	}
}
