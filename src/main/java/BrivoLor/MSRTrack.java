package BrivoLor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;

import javax.swing.JRadioButton;

//=====One magnetic stripe track: its header, trailer and user-defined translation====
public class MSRTrack extends JRadioButton
{
	protected KeySequence trackPrefix = new KeySequence();
	protected KeySequence trackPostfix = new KeySequence();

	// The characters the track carries are g_firstChar .. g_firstChar+g_charCount-1; g_transTable
	// holds the character the keyboard sends for each of them (64 bytes, as in the profile).
	protected int    g_firstChar = 0;
	protected int    g_charCount = 0;
	protected byte[] g_transTable = new byte[64];

	private MSRTrackConfig parent = null;

	public MSRTrack(String name, int firstChar, int charCount)
	{
		super(name);
		g_firstChar = firstChar;
		g_charCount = charCount;
		setPrefixDefaultValue();
		setPostfixDefaultValue();
		setTransDefaultValue();
		addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e){
				if (e.getStateChange() == ItemEvent.SELECTED)
					showSequences();
			}
		});
	}

	public KeySequence getPrefix()
	{
		return trackPrefix;
	}

	public KeySequence getPostfix()
	{
		return trackPostfix;
	}

	public void setParent(MSRTrackConfig parent)
	{
		this.parent = parent;
	}

	public void setPrefixDefaultValue()
	{
		trackPrefix.clear();
		showSequences();
	}

	public void setPostfixDefaultValue()
	{
		trackPostfix.clear();
		trackPostfix.addKey(KeyEvent.VK_ENTER);
		showSequences();
	}

	/**
	 * Each character is sent as itself.
	 */
	public void setTransDefaultValue()
	{
		for (int i = 0; i < g_transTable.length; i++)
			g_transTable[i] = (byte) (i < g_charCount ? g_firstChar + i : 0);
	}

	/**
	 * Shows the header and trailer in the parent panel when this track is the one chosen; the text
	 * areas are still null while the panel is being built.
	 */
	private void showSequences()
	{
		if (isSelected() && parent != null && parent.prefixJTA != null)
		{
			parent.prefixJTA.setText(trackPrefix.getContent());
			parent.postfixJTA.setText(trackPostfix.getContent());
		}
	}
}
