package BrivoLor;

import java.awt.event.KeyEvent;

//=====Key Sequence: the keys the keyboard sends before or after a track's data====
public class KeySequence
{
	public static final int LIMIT = 32;

	private int[] g_keys = new int[LIMIT];
	private int   g_length = 0;

	public int length()
	{
		return g_length;
	}

	public int getKey(int index)
	{
		return g_keys[index];
	}

	/**
	 * Adds one key code; a key past LIMIT is not taken.
	 */
	public void addKey(int keyCode)
	{
		if (g_length < LIMIT)
			g_keys[g_length++] = keyCode;
	}

	public void clear()
	{
		g_length = 0;
	}

	public void copy(KeySequence from)
	{
		clear();
		for (int i = 0; i < from.length(); i++)
			addKey(from.getKey(i));
	}

	/**
	 * The keys readable, as KeyEvent.getKeyText gives them, separated by spaces.
	 */
	public String getContent()
	{
		String content = "";
		for (int i = 0; i < g_length; i++)
			content += (i == 0 ? "" : " ") + KeyEvent.getKeyText(g_keys[i]);
		return content;
	}
}
