package BrivoLor;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

//=====Track Translation Panel: the character the keyboard sends for each track character====
public class MSRTranslationConfig extends JPanel
{
	protected JTable transTable = null;
	private AbstractTableModel model = null;

	public MSRTranslationConfig(PrankConfigMain mainfrm)
	{
		model = new AbstractTableModel(){
			public int getRowCount(){
				return mainfrm.g_activeTrack.g_charCount;
			}
			public int getColumnCount(){
				return 2;
			}
			public String getColumnName(int column){
				return (column == 0) ? "Track Character" : "Keyboard Sends";
			}
			public Object getValueAt(int row, int column){
				MSRTrack track = mainfrm.g_activeTrack;
				return String.valueOf((char) ((column == 0) ? track.g_firstChar + row : track.g_transTable[row]));
			}
			public boolean isCellEditable(int row, int column){
				return column == 1;
			}
			// Takes one printable ASCII character; anything else leaves the row as it was.
			public void setValueAt(Object value, int row, int column){
				String text = value.toString();
				if (text.length() != 1 || text.charAt(0) < 0x20 || text.charAt(0) > 0x7E)
					return;
				mainfrm.g_activeTrack.g_transTable[row] = (byte) text.charAt(0);
				mainfrm.Modified = true;
			}
		};
		transTable = new JTable(model);
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder("User Defined Translation"));
		add(new JScrollPane(transTable), BorderLayout.CENTER);
	}

	/**
	 * Shows the table of the active track again.
	 */
	public void Refresh()
	{
		model.fireTableDataChanged();
	}
}
