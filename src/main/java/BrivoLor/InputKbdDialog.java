/*
 * Records key presses into a working KeySequence and shows them as text while the dialog is open.
 * OK copies the working keys into the sequence passed in, writes that sequence's text into the
 * given text area, marks the main window modified and closes. Clear empties only the working keys,
 * and Cancel closes without touching the caller's sequence. The working copy starts empty, so OK
 * replaces the old keys rather than adding to them.
 */
package BrivoLor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

//=====Header / Trailer editor: records the keys pressed into a key sequence====
public class InputKbdDialog extends JDialog
{
	protected JPanel inputkbdpane = null;

	/**
	 * Each dialog gets its own empty copy, and the caller's sequence changes only through OK.
	 */
	private KeySequence working = new KeySequence();
	private JLabel keysLabel = null;

	public InputKbdDialog(PrankConfigMain mainfrm, JTextArea seqJTA, KeySequence sequence, String title)
	{
		super(mainfrm, title, false);

		keysLabel = new JLabel(" ", JLabel.CENTER);
		inputkbdpane = new JPanel(new BorderLayout());
		inputkbdpane.setPreferredSize(new Dimension(420, 90));
		inputkbdpane.setBorder(BorderFactory.createTitledBorder("Press the keys (max. " + KeySequence.LIMIT + ")"));
		inputkbdpane.add(keysLabel, BorderLayout.CENTER);
		// The panel receives key events only while it holds the focus, so it has to be focusable.
		inputkbdpane.setFocusable(true);
		// Tab is a key to record here, not a focus move.
		inputkbdpane.setFocusTraversalKeysEnabled(false);
		inputkbdpane.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e){
				int code = e.getKeyCode();
				// A profile stores each key in one byte, and a 0 there ends the sequence, so only
				// codes 1-255 are recorded; every key event is consumed in either case.
				if (code >= 1 && code <= 255)
				{
					// addKey drops keys after the 32nd, so the label stops growing there.
					working.addKey(code);
					keysLabel.setText(working.getContent());
				}
				e.consume();
			}
		});

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(newButton("OK", new ActionListener(){
			public void actionPerformed(ActionEvent e){
				sequence.copy(working);
				seqJTA.setText(sequence.getContent());
				mainfrm.Modified = true;
				mainfrm.printStatusMsg("MSR data is modified");
				dispose();
			}
		}));
		buttonPanel.add(newButton("Clear", new ActionListener(){
			public void actionPerformed(ActionEvent e){
				working.clear();
				keysLabel.setText(" ");
			}
		}));
		buttonPanel.add(newButton("Cancel", new ActionListener(){
			public void actionPerformed(ActionEvent e){
				dispose();
			}
		}));

		getContentPane().add(inputkbdpane, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(mainfrm);
		// The dialog is not modal, so the constructor returns as soon as the dialog is shown.
		setVisible(true);
	}

	/**
	 * The buttons take no focus, so every key goes to inputkbdpane.
	 */
	private JButton newButton(String text, ActionListener listener)
	{
		JButton button = new JButton(text);
		button.setFocusable(false);
		button.addActionListener(listener);
		return button;
	}
}
