/*
 * Builds the Swing panel that edits MSR track settings: reader type (ISO or JIS-II), the active
 * track, per-track enable flags, header and trailer sequences, translation mode and
 * keyboard-language mapping. Nearly all state lives in fields of the shared PrankConfigMain
 * (g_activeTrack, g_msrtype, g_msrtrackenable, g_msrtrans, g_msrlayout), and the listeners write
 * those fields directly. The panel keeps only the per-track disable flags t1..t3, which
 * trackSetting folds into g_msrtrackenable in a layout that depends on the reader type. Headers
 * and trailers are edited through an InputKbdDialog or reset on the active track, and read-only
 * text areas show the result. When g_configformat is 1, the enable and translation panes and an
 * MSRTranslationConfig tab are added, and track or reader changes refresh that tab.
 */
package BrivoLor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Implements ItemListener so the panel itself can react to selection of the track and reader-type
 * buttons through itemStateChanged below.
 */
public class MSRTrackConfig extends JPanel implements ItemListener {

    /**
     * Number of track buttons grouped, laid out and reset here; loops index trackJRB up to this
     * value, so g_msrtrack must hold at least three entries.
     */
    protected final int TRACK_NO_LIMIT = 3;
    protected final int DEF_SEQ_LIMIT = 32;

    protected JTabbedPane tabbedpane= null;

    protected JButton btnOK = null;
    protected JButton btnCancel = null;
    protected JButton btnPreEdit = null;
    protected JButton btnPreDefault = null;
    protected JButton btnPostEdit = null;
    protected JButton btnPostDefault = null;
    protected JButton btnSet = null;
    protected JCheckBox jcbStopChar = null;
    protected JCheckBox jcbLRCchar = null;
    protected JCheckBox jcbShowImm = null;
    protected JCheckBox jcbTrkEnable = null;
    protected JCheckBox jcbPreEnable = null;
    protected JCheckBox jcbPostEnable = null;
    protected JCheckBox jcbShowUpcodes = null;

    protected JPanel mainpane= null;
    protected JPanel funcpane = null;

    protected PrankConfigMain mainfrm = null;
    protected PrankSystem system = null;
    /**
     * Holds the same array object as mainfrm.g_msrtrack, so selection and default resets here act
     * directly on the main form's tracks.
     */
    private MSRTrack[] trackJRB = null;

    protected JTextArea prefixJTA = null;
    protected JTextArea postfixJTA = null;

    private MSRTrack activeTrack = null;
    private InputKbdDialog inkbdfrm = null;
    private JCheckBox jcbT1Enable = null;
    private JCheckBox jcbT2Enable = null;
    private JCheckBox jcbT3Enable = null;

    private JRadioButton selTransUserDef = null;
    private JRadioButton selTransDefault = null;

    /**
     * Bit mask rebuilt from zero on each Set press and passed to system.setMSRTrack.
     */
    private byte trackconf = 0;
    private JRadioButton selBootMod = null;
    private JRadioButton selLegacyMod = null;
    private JRadioButton selMap = null;
    private JRadioButton selNoMap = null;
    private JRadioButton selJis = null;
    private JRadioButton selIso = null;
    private JRadioButton Ire1 = null;
    private JRadioButton Ird1 = null;
    private JRadioButton Ire2 = null;
    private JRadioButton Ird2 = null;
    private JRadioButton Ire3 = null;
    private JRadioButton Ird3 = null;
    protected MSRTranslationConfig MSRTranspanel  = null;

    /**
     * Per-track disable flags (1 = disabled). The enable check boxes, the reader-type handlers and
     * the format check write them, and each change must be followed by trackSetting to reach
     * g_msrtrackenable.
     */
    private int t1 = 0;
    private int t2 = 0;
    private int t3 = 0;


    public MSRTrackConfig(PrankConfigMain mainfrm) {
	super();
	this.mainfrm = mainfrm;
	system = new PrankSystem(this.mainfrm);
	this.MSRTranspanel = new MSRTranslationConfig(this.mainfrm);
	Border loweredBevelBorder = null, raisedBevelBorder = null;
	Dimension buttonsize = new Dimension(80,28);
	trackJRB = this.mainfrm.g_msrtrack;	// designed for 3 track usage

	// t1..t3 are 1 when the track is disabled; track-1 uses a different bit for JIS-II
	if(this.mainfrm.g_msrtype == 1){
		// ISO reader: bit 0 (value 1) flags track-1. For example, a mask of 5 gives t1=1, t2=0,
		// t3=1.
		if((this.mainfrm.g_msrtrackenable & 1) == 1)
			t1 = 1;
		else
			t1 = 0;
	}
	else{
		// JIS-II reader: track-1 is flagged by bit 3 (value 8). For example, a mask of 10 gives
		// t1=1 and t2=1.
		if((this.mainfrm.g_msrtrackenable & 8) == 8)
			t1 = 1;
		else
			t1 = 0;
	}
	if((this.mainfrm.g_msrtrackenable & 2) == 2)
		t2 = 1;
	else
		t2 = 0;
	if((this.mainfrm.g_msrtrackenable & 4) == 4)
		t3 = 1;
	else
		t3 = 0;

	for(int i = 0;i < trackJRB.length;i ++){
		// Every track in the shared array, not only the first three, gets this panel as its
		// parent.
		trackJRB[i].setParent(this);
	}

	    loweredBevelBorder = BorderFactory.createLoweredBevelBorder();
	    raisedBevelBorder = BorderFactory.createRaisedBevelBorder();


	ButtonGroup trackgroup = new ButtonGroup();
	// The group makes track selection exclusive, so exactly one track button can be selected at a
	// time.
	for(int i = 0; i < TRACK_NO_LIMIT; i++)
	    trackgroup.add(trackJRB[i]);

	// Item events arrive on deselection as well as selection. The ButtonGroup deselects the old
	// button before the new one reports selected, so the last write to g_activeTrack names the
	// newly chosen track.
	trackJRB[0].addItemListener(new ItemListener(){
		public void itemStateChanged(ItemEvent e){
			mainfrm.g_activeTrack = trackJRB[0];
			if(mainfrm.g_configformat == 1)
				MSRTranspanel.Refresh();
			repaint();
		}
	});

	trackJRB[1].addItemListener(new ItemListener(){
		public void itemStateChanged(ItemEvent e){
			mainfrm.g_activeTrack = trackJRB[1];
			if(mainfrm.g_configformat == 1)
				MSRTranspanel.Refresh();
			repaint();
		}
	});

	trackJRB[2].addItemListener(new ItemListener(){
		public void itemStateChanged(ItemEvent e){
			mainfrm.g_activeTrack = trackJRB[2];
			if(mainfrm.g_configformat == 1)
				MSRTranspanel.Refresh();
			repaint();
		}
	});


	// Starts with track-1 active. setSelected fires the listener above only if the button was not
	// already selected in the shared array.
	mainfrm.g_activeTrack = trackJRB[0];
	mainfrm.g_activeTrack.setSelected(true);
	// The track-3 button is usable only when the stored reader type is ISO (g_msrtype 1).
	trackJRB[2].setEnabled(mainfrm.g_msrtype == 1);

	jcbStopChar = new JCheckBox("Stop Characters Check Enabled");
	jcbStopChar.setEnabled(false);

	jcbLRCchar = new JCheckBox("LRC Char Check Enabled");
	jcbLRCchar.setEnabled(false);

	jcbShowImm = new JCheckBox("Show Immeidately");
	jcbShowImm.setEnabled(false);

	jcbT1Enable = new JCheckBox("Track-1 Enabled");
	jcbT1Enable.setEnabled(true);
	// A ticked box means enabled, which is the inverse of the flag: it is ticked when t1 is 0.
	jcbT1Enable.setSelected(t1 == 0);
	jcbT1Enable.setBorder(BorderFactory.createLoweredBevelBorder());
	// ChangeEvents also arrive for rollover and press changes, not only for ticking. Each one
	// recomputes the whole mask from t1..t3, so repeated calls give the same value.
	jcbT1Enable.addChangeListener(new ChangeListener(){
		public void stateChanged(ChangeEvent e){
			if(jcbT1Enable.isSelected())
				t1 = 0;
			else
				t1 = 1;

			trackSetting();
		}
	});

	jcbT2Enable = new JCheckBox("Track-2 Enabled");
	jcbT2Enable.setEnabled(true);
	jcbT2Enable.setSelected(t2 == 0);
	jcbT2Enable.setBorder(BorderFactory.createLoweredBevelBorder());
	jcbT2Enable.addChangeListener(new ChangeListener(){
		public void stateChanged(ChangeEvent e){
			if(jcbT2Enable.isSelected())
				t2 = 0;
			else
				t2 = 1;

			trackSetting();
		}
	});


	jcbT3Enable = new JCheckBox("Track-3 Enabled");
	// Track-3 can be toggled only for ISO. The initial tick is set before the listener is added,
	// so construction does not call trackSetting.
	jcbT3Enable.setEnabled(mainfrm.g_msrtype == 1);
	jcbT3Enable.setSelected(t3 == 0);
	jcbT3Enable.setBorder(BorderFactory.createLoweredBevelBorder());
	jcbT3Enable.addChangeListener(new ChangeListener(){
		public void stateChanged(ChangeEvent e){
			if(jcbT3Enable.isSelected())
				t3 = 0;
			else
				t3 = 1;

			trackSetting();
		}
	});

	jcbPreEnable = new JCheckBox("Header Enabled");
	jcbPreEnable.setEnabled(false);

	jcbPostEnable = new JCheckBox("Terminator Enabled");
	jcbPostEnable.setEnabled(false);

	jcbShowUpcodes = new JCheckBox("Show Upcodes");
	jcbShowUpcodes.setEnabled(false);

	btnPreEdit = new JButton("Edit");
	btnPreEdit.setBorder(raisedBevelBorder);
	btnPreEdit.setPreferredSize(buttonsize);
	btnPreEdit.setMaximumSize(buttonsize);
	btnPreEdit.setMinimumSize(buttonsize);
	// Opens the header editor on the active track's prefix, with prefixJTA passed in for the
	// result. inkbdfrm must be assigned before FocusThread starts, because that thread reads the
	// field.
	btnPreEdit.addMouseListener(new MouseAdapter(){
	    public void mousePressed(MouseEvent e){
	    	inkbdfrm = new InputKbdDialog(mainfrm,prefixJTA,
	    					mainfrm.g_activeTrack.trackPrefix,
	    					("MSR "+mainfrm.g_activeTrack.getText()+" Header Defining Panel"));
	    	new FocusThread().start();
	    }
	});

	btnPostEdit = new JButton("Edit");
	btnPostEdit.setBorder(raisedBevelBorder);
	btnPostEdit.setPreferredSize(buttonsize);
	btnPostEdit.setMaximumSize(buttonsize);
	btnPostEdit.setMinimumSize(buttonsize);
	btnPostEdit.addMouseListener(new MouseAdapter(){
	    public void mousePressed(MouseEvent e){
	    	inkbdfrm = new InputKbdDialog(mainfrm,postfixJTA,
	    					mainfrm.g_activeTrack.trackPostfix,
	    					("MSR "+mainfrm.g_activeTrack.getText()+" Trailer Defining Panel"));
	    	new FocusThread().start();
	    }
	});

	btnPreDefault = new JButton("Default");
	btnPreDefault.setBorder(raisedBevelBorder);
	btnPreDefault.setPreferredSize(buttonsize);
	btnPreDefault.setMaximumSize(buttonsize);
	btnPreDefault.setMinimumSize(buttonsize);
	btnPreDefault.addMouseListener(new MouseAdapter(){
	    public void mousePressed(MouseEvent e){
		// Resets only the active track's header, then copies its content into the display area so
		// the two match.
		mainfrm.g_activeTrack.setPrefixDefaultValue();
		prefixJTA.setText(mainfrm.g_activeTrack.trackPrefix.getContent());
	    }
	});

	btnPostDefault = new JButton("Default");
	btnPostDefault.setBorder(raisedBevelBorder);
	btnPostDefault.setPreferredSize(buttonsize);
	btnPostDefault.setMaximumSize(buttonsize);
	btnPostDefault.setMinimumSize(buttonsize);
	btnPostDefault.addMouseListener(new MouseAdapter(){
	    public void mousePressed(MouseEvent e){
		mainfrm.g_activeTrack.setPostfixDefaultValue();
		postfixJTA.setText(mainfrm.g_activeTrack.trackPostfix.getContent());
	    }
	});

	btnSet = new JButton("Set");
	btnSet.setBorder(raisedBevelBorder);
	btnSet.setPreferredSize(buttonsize);
	btnSet.setMaximumSize(buttonsize);
	btnSet.setMinimumSize(buttonsize);

	btnSet.addMouseListener(new MouseAdapter(){
	    public void mousePressed(MouseEvent e){

			// Mask bits: 0x01 for Ire1, 0x02 for Ire2, 0x04 for Ire3 (ISO only), 0x08 for JIS-II
			// and 0x10 for selBootMod. For example, Ire1 and Ire2 selected under JIS-II give
			// 0x01+0x02+0x08 = 0x0B.
			trackconf = 0;
			if(Ire1.isSelected())
		    		trackconf += 0x01;
			if(Ire2.isSelected())
		    		trackconf += 0x02;
			if(Ire3.isSelected()){
				if(selJis.isSelected())
					trackconf += 0x00;	// force disable track-3 if current type is JIS_2
				else
					trackconf += 0x04;
				}
			if(selJis.isSelected())
		    		trackconf += 0x08;
			if(selBootMod.isSelected())
		    		trackconf += 0x10;
			system.setMSRTrack(trackconf);
			mainfrm.printStatusMsg("MSR Track enable/disable setting");
		}
	});

	selTransDefault = new JRadioButton("Use Default");
	// Default translation is offered only when g_phylayout is 0. It starts selected only if it is
	// enabled and g_msrtrans is 0.
	selTransDefault.setEnabled(mainfrm.g_phylayout == 0);
	selTransDefault.setSelected(selTransDefault.isEnabled() && (mainfrm.g_msrtrans == 0));
	selTransDefault.addItemListener(new ItemListener(){
		public void itemStateChanged(ItemEvent e){
			// Selecting User Defined first deselects this button, which writes 0; its own listener
			// then writes 1. The final value therefore matches the chosen button.
			mainfrm.g_msrtrans = 0;
			repaint();
			}
		});

	selTransUserDef = new JRadioButton("User Defined");
	selTransUserDef.setSelected(mainfrm.g_msrtrans == 1);
	selTransUserDef.addItemListener(new ItemListener(){
		public void itemStateChanged(ItemEvent e){
			mainfrm.g_msrtrans = 1;
			repaint();
			}
		});

	ButtonGroup buttongroup = new ButtonGroup();
	buttongroup.add(selTransDefault);
	buttongroup.add(selTransUserDef);

	//trackPane
	Dimension track_area_size = new Dimension(150, 105);
	JPanel trackPane = new JPanel();
	trackPane.setLayout(new BoxLayout(trackPane, BoxLayout.Y_AXIS));
	trackPane.setPreferredSize(track_area_size);
	trackPane.setMaximumSize(track_area_size);
	trackPane.setMinimumSize(track_area_size);
	trackPane.setBorder(BorderFactory.createTitledBorder("Track Selection"));

	for(int i = 0; i < TRACK_NO_LIMIT; i++)
	    trackPane.add(trackJRB[i]);
	Dimension space = new Dimension(150, 95);
    // track enable check box sub panel
   	JPanel lenablePane = new JPanel();
	lenablePane.setLayout(new BoxLayout(lenablePane, BoxLayout.Y_AXIS));
	lenablePane.setPreferredSize(space);
	lenablePane.setMaximumSize(space);
	lenablePane.setMinimumSize(space);
	lenablePane.setBorder(BorderFactory.createTitledBorder("Track Enable"));
	lenablePane.add(jcbT1Enable);
	lenablePane.add(jcbT2Enable);
	lenablePane.add(jcbT3Enable);


	space = new Dimension(150, 70);
    // common option sub panel
   	JPanel optionPane = new JPanel();
	optionPane.setLayout(new BoxLayout(optionPane, BoxLayout.Y_AXIS));
	optionPane.setPreferredSize(space);
	optionPane.setMaximumSize(space);
	optionPane.setMinimumSize(space);
	optionPane.setBorder(BorderFactory.createTitledBorder("Common Option"));

	space = new Dimension(150, 80);
	JPanel transPane = new JPanel();
	transPane.setLayout(new BoxLayout(transPane, BoxLayout.Y_AXIS));
	transPane.setPreferredSize(space);
	transPane.setMaximumSize(space);
	transPane.setMinimumSize(space);
	transPane.setBorder(BorderFactory.createTitledBorder("Track Translation"));
	transPane.add(selTransDefault);
	transPane.add(selTransUserDef);

	Dimension seqJTA_size = new Dimension(280, 100);
	prefixJTA = new JTextArea();
	prefixJTA.setPreferredSize(seqJTA_size);
	prefixJTA.setMaximumSize(seqJTA_size);
	prefixJTA.setMinimumSize(seqJTA_size);
	prefixJTA.setFont(new Font("Serif", Font.BOLD | Font.ITALIC, 14));
	prefixJTA.setLineWrap(true);
	prefixJTA.setWrapStyleWord(true);
	prefixJTA.setBorder(loweredBevelBorder);

	postfixJTA = new JTextArea();
	postfixJTA.setPreferredSize(seqJTA_size);
	postfixJTA.setMaximumSize(seqJTA_size);
	postfixJTA.setMinimumSize(seqJTA_size);
	postfixJTA.setFont(new Font("Serif", Font.BOLD | Font.ITALIC, 14));
	postfixJTA.setLineWrap(true);
	postfixJTA.setWrapStyleWord(true);
	postfixJTA.setBorder(loweredBevelBorder);
	// The text areas are display-only. Their content changes only through the Edit dialog or the
	// Default buttons.
	prefixJTA.setEditable(false);
	prefixJTA.setBackground(Color.lightGray);
	// At this point the active track is trackJRB[0], so both areas start with track-1's header and
	// trailer.
	prefixJTA.setText(mainfrm.g_activeTrack.getPrefix().getContent());
	postfixJTA.setEditable(false);
	postfixJTA.setBackground(Color.lightGray);
	postfixJTA.setText(mainfrm.g_activeTrack.getPostfix().getContent());


	JPanel prePane = new JPanel();
	prePane.setLayout(new BoxLayout(prePane, BoxLayout.X_AXIS));
	space = new Dimension(5,5);
	
	//text editor
	JScrollPane preJS = new JScrollPane(prefixJTA);
	prePane.add(Box.createRigidArea(space));
	prePane.add(preJS);
	prePane.add(Box.createRigidArea(space));	
	
	Box pre_btn_box= new Box(BoxLayout.Y_AXIS);
	pre_btn_box.add(Box.createVerticalGlue());
	pre_btn_box.add(btnPreEdit);
	pre_btn_box.add(Box.createRigidArea(space));
	pre_btn_box.add(btnPreDefault);
	pre_btn_box.add(Box.createVerticalGlue());
	prePane.add(pre_btn_box);
	prePane.add(Box.createRigidArea(space));

	JPanel postPane = new JPanel();
	postPane.setLayout(new BoxLayout(postPane, BoxLayout.X_AXIS));
	space = new Dimension(5,5);

	JScrollPane postJS = new JScrollPane(postfixJTA);
	postPane.add(Box.createRigidArea(space));
	postPane.add(postJS);
	postPane.add(Box.createRigidArea(space));
	
	Box post_btn_box= new Box(BoxLayout.Y_AXIS);
	post_btn_box.add(Box.createVerticalGlue());
	post_btn_box.add(btnPostEdit);
	post_btn_box.add(Box.createRigidArea(space));
	post_btn_box.add(btnPostDefault);
	post_btn_box.add(Box.createVerticalGlue());
	postPane.add(post_btn_box);
	postPane.add(Box.createRigidArea(space));


	// Reader-type chooser. Its two buttons rewrite g_msrtype and reshape track-3 availability and
	// the enable mask.
	JPanel transPalette = new JPanel();
	space = new Dimension(150,80);
	transPalette.setPreferredSize(space);
	transPalette.setMaximumSize(space);
	transPalette.setMinimumSize(space);
	transPalette.setLayout(new BoxLayout(transPalette, BoxLayout.Y_AXIS));
	transPalette.setBorder(BorderFactory.createTitledBorder("Reader Selection"));
	selIso = new JRadioButton("ISO");
	// An ActionEvent comes with each choice made by mouse or keyboard, and none when a press is
	// released outside the button.
	selIso.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e){
			// Switching to ISO makes track-3 available and enabled, resets every track's header
			// and trailer, and clicks track-1 so its listener makes it active. It then stores type
			// 1 and rebuilds the mask in the ISO layout; for example, t1=0, t2=1, t3=0 gives 2.
			trackJRB[2].setEnabled(true);
			jcbT3Enable.setEnabled(true);
			jcbT3Enable.setSelected(true);
			t3 = 0;

			for(int i = 0;i < TRACK_NO_LIMIT;i ++){
				trackJRB[i].setPrefixDefaultValue();
				trackJRB[i].setPostfixDefaultValue();
			}
			trackJRB[0].doClick();
			
			mainfrm.g_msrtype = 1;
			trackSetting();
			if(mainfrm.g_configformat == 1)
				MSRTranspanel.Refresh();
			repaint();			    		
			}
		});

	selJis = new JRadioButton("JIS-II");
	selJis.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e){
			// JIS-II forces track-3 off, so t3 becomes 1 and the mask always carries value 4; with
			// t1 and t2 both 0 the mask is exactly 4.
			trackJRB[2].setEnabled(false);
			jcbT3Enable.setEnabled(false);
			jcbT3Enable.setSelected(false);
			t3 = 1;

			for(int i = 0;i < TRACK_NO_LIMIT;i ++){
				trackJRB[i].setPrefixDefaultValue();
				trackJRB[i].setPostfixDefaultValue();
			}
			trackJRB[0].doClick();
			
			mainfrm.g_msrtype = 2;
			trackSetting();
			if(mainfrm.g_configformat == 1)
				MSRTranspanel.Refresh();
			repaint();
			}
		});

	transPalette.add(selIso);
	transPalette.add(selJis);
	ButtonGroup trans_btn_group = new ButtonGroup();
	trans_btn_group.add(selJis);
	trans_btn_group.add(selIso);

    JPanel MSRcenterPane= new JPanel();
    MSRcenterPane.setLayout(new BoxLayout(MSRcenterPane, BoxLayout.X_AXIS));
    MSRcenterPane.setBorder(BorderFactory.createTitledBorder(null, "Header and Trailer Setup Panel"));
    MSRcenterPane.setMaximumSize(new Dimension(630,300));

    
    jcbPreEnable.setAlignmentX(0.0f);
    prePane.setAlignmentX(0.0f);
    jcbPostEnable.setAlignmentX(0.0f);
    postPane.setAlignmentX(0.0f);
    jcbShowUpcodes.setAlignmentX(0.0f);

	JPanel allPane= new JPanel();
	allPane.setLayout(new BoxLayout(allPane, BoxLayout.Y_AXIS));
	allPane.add(prePane);
	space = new Dimension(5,5);
	allPane.add(Box.createRigidArea(space));
	allPane.add(postPane);
	space = new Dimension(5,5);
	allPane.add(Box.createRigidArea(space));
	    space = new Dimension(10,10);
	    MSRcenterPane.add(Box.createRigidArea(space));
	    MSRcenterPane.add(allPane);
	    MSRcenterPane.add(Box.createRigidArea(space));

	JPanel MSRleftPanel = new JPanel();
	MSRleftPanel.setLayout(new BoxLayout(MSRleftPanel, BoxLayout.Y_AXIS));
	MSRleftPanel.add(Box.createVerticalGlue());
	MSRleftPanel.add(transPalette);
	MSRleftPanel.add(trackPane);
	// The enable and translation panes are shown only for config format 1. Otherwise track
	// enabling cannot be edited here.
	if (mainfrm.g_configformat == 1){
	   MSRleftPanel.add(lenablePane);
	   MSRleftPanel.add(transPane);
	}
	else{	// other formats: every track enabled
		t1 = 0;
		t2 = 0;
		t3 = 0;
		// t1..t3 are zeroed too, so that a later trackSetting call, for example from a reader-type
		// switch, does not bring back old disable bits.
		mainfrm.g_msrtrackenable = 0;
 	}
	MSRleftPanel.add(Box.createVerticalGlue());
	MSRcenterPane.setAlignmentX(0.5f);

	JPanel headtailpane = new JPanel();
	headtailpane.setLayout(new BoxLayout(headtailpane, BoxLayout.Y_AXIS));
	headtailpane.add(MSRcenterPane);
        
    tabbedpane = new JTabbedPane();
	tabbedpane.add("Track Header and Trailer",headtailpane);
	tabbedpane.add("Track Translation Configure(User Defined)",MSRTranspanel);

	JPanel MSRmainPane = new JPanel();
	MSRmainPane.setLayout(new BoxLayout(MSRmainPane, BoxLayout.X_AXIS));
	space = new Dimension(10,10);
	MSRmainPane.add(Box.createRigidArea(space));
	MSRmainPane.add(MSRleftPanel);
	MSRmainPane.add(Box.createRigidArea(space));
	// Only format 1 gets the tab holding MSRTranslationConfig; other formats show just the header
	// and trailer pane.
	if (mainfrm.g_configformat == 1)
		MSRmainPane.add(tabbedpane);
	else
		MSRmainPane.add(headtailpane);
	MSRmainPane.add(Box.createRigidArea(space));

	Dimension loc_area_size = new Dimension(330, 90);
	JPanel locPane= new JPanel();
	locPane.setPreferredSize(loc_area_size);
	locPane.setMaximumSize(loc_area_size);
	locPane.setMinimumSize(loc_area_size);
	locPane.setLayout(new BoxLayout(locPane, BoxLayout.Y_AXIS));
	locPane.setBorder(BorderFactory.createTitledBorder("Mapping MSR data to keyboard language setting"));	
	
	String physical_kbd_layout_str = "";
	// Turns the physical layout code into the label shown on selMap. Code 0 and any code outside
	// 1..13 show "US".
	switch(mainfrm.g_phylayout){
		case 1:		physical_kbd_layout_str = "US";
										break;
		case 2:		physical_kbd_layout_str = "French";
										break;
		case 3:		physical_kbd_layout_str = "Brazil";
										break;
		case 4:		physical_kbd_layout_str = "German";
										break;
		case 5:		physical_kbd_layout_str = "Spanish";
										break;
		case 6:		physical_kbd_layout_str = "Italian";
										break;
		case 7:		physical_kbd_layout_str = "UK";
										break;
		case 8:		physical_kbd_layout_str = "Canadian";
										break;
		case 9:		physical_kbd_layout_str = "Danish";
										break;
		case 10:	physical_kbd_layout_str = "Swedish";
										break;
		case 11:	physical_kbd_layout_str = "Turkish";
										break;
		case 12:	physical_kbd_layout_str = "Finnish";
										break;
		case 13:	physical_kbd_layout_str = "Norwegian";
										break;
		default:
										physical_kbd_layout_str = "US";
										break;
	}
	

	selMap = new JRadioButton("Current Keyboard Language ("+physical_kbd_layout_str+")");
	// Any nonzero g_msrlayout counts as mapping to the current keyboard language.
	selMap.setSelected(mainfrm.g_msrlayout != 0);

	selMap.addActionListener(new ActionListener(){
	    public void actionPerformed(ActionEvent e){
	    	// Copies the physical layout code and has the main form reset MSR defaults for it. If
	    	// g_phylayout is 0, the result equals choosing Default (US).
	    	mainfrm.g_msrlayout = mainfrm.g_phylayout;	
			mainfrm.setMSRdefaultValue();
		}
	});
	
	selNoMap = new JRadioButton("Default (US)");
	selNoMap.setSelected(mainfrm.g_msrlayout == 0);

	selNoMap.addActionListener(new ActionListener(){
	    public void actionPerformed(ActionEvent e){
	    	mainfrm.g_msrlayout = 0;

		}
	});

	space = new Dimension(5,5);
	locPane.add(Box.createRigidArea(space));
	locPane.add(selMap);
	locPane.add(selNoMap);
	ButtonGroup loc_btn_group = new ButtonGroup();
	loc_btn_group.add(selMap);
	loc_btn_group.add(selNoMap);

	JPanel MSRrightPane = new JPanel();
	MSRrightPane.setLayout(new BoxLayout(MSRrightPane, BoxLayout.Y_AXIS));
	MSRrightPane.setBorder(BorderFactory.createTitledBorder(null, "The MSR Configuration Panel"));	
	MSRrightPane.add(Box.createVerticalGlue());
	MSRrightPane.add(MSRmainPane);
	MSRrightPane.add(Box.createVerticalGlue());

	funcpane = new JPanel();
	funcpane.setLayout(new FlowLayout());
	setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

	space = new Dimension(670,90);
	JPanel leftPane = new JPanel();
	leftPane.setLayout(new BoxLayout(leftPane, BoxLayout.X_AXIS));
	leftPane.setPreferredSize(space);
	leftPane.setMaximumSize(space);
	leftPane.setMinimumSize(space);
	leftPane.add(locPane);
	leftPane.add(Box.createVerticalGlue());
	this.add(MSRrightPane);
	this.add(leftPane);
	// setSelected changes only the button model and sends no ActionEvent, so the handlers on
	// selIso and selJis do not run here. Track defaults are left as they are, and track-3
	// availability comes from the g_msrtype checks above.
	if(mainfrm.g_msrtype == 1)
		selIso.setSelected(true);
	else
		selJis.setSelected(true);
		
	// doClick runs the translation buttons' item listeners only when the selection actually
	// changes, which rewrites g_msrtrans to the same value it already held.
	if(mainfrm.g_msrtrans == 1)
		selTransUserDef.doClick();
	else
		selTransDefault.doClick();

	} // MSRTrackConfig

	/**
	 * Packs the disable flags into g_msrtrackenable, with track-1 at value 1 for ISO and 8 for
	 * JIS-II. For example, ISO with t1=1, t3=1 gives 5, and JIS-II with the same flags gives 12.
	 */
	private void trackSetting(){
		if(mainfrm.g_msrtype == 1)
			mainfrm.g_msrtrackenable = (t1 + t2*2 + t3*4);
		else
			mainfrm.g_msrtrackenable = (t1*8 + t2*2 + t3*4);
	}

	/**
	 * Acts only on SELECTED events. For a track button it refreshes the translation tab in format
	 * 1, and for a reader-type button it reshapes the tracks.
	 */
	public void itemStateChanged(ItemEvent e){
		if(e.getStateChange() == ItemEvent.SELECTED){
		     if((e.getSource() == trackJRB[0])||(e.getSource() == trackJRB[1])||(e.getSource() == trackJRB[2])){
				if(mainfrm.g_configformat == 1)
					MSRTranspanel.Refresh();
				}
                                     
			// Unlike the JIS-II button handler, this branch leaves t3 and the track-3 check box
			// state as they are.
			if(e.getSource() == selJis){
				trackJRB[2].setEnabled(false);
				jcbT3Enable.setEnabled(false);
				for(int i = 0;i < TRACK_NO_LIMIT;i ++){
					trackJRB[i].setPrefixDefaultValue();
					trackJRB[i].setPostfixDefaultValue();
				}
				// setSelected on track-1 fires that button's own listener if the selection
				// changes, which updates g_activeTrack. The mask is then rebuilt with the current
				// g_msrtype, which this method does not change.
				trackJRB[0].setSelected(true);
				trackSetting();

			}else if(e.getSource() == selIso){
				trackJRB[2].setEnabled(true);
				jcbT3Enable.setEnabled(true);
				jcbT3Enable.setSelected(true);
				for(int i = 0;i < TRACK_NO_LIMIT;i ++){
					trackJRB[i].setPrefixDefaultValue();
					trackJRB[i].setPostfixDefaultValue();
				}
				trackJRB[0].setSelected(true);
				trackSetting();
			}

			repaint();
		}
	}

    /**
     * Waits 100 ms off the event thread, then asks the current dialog's inputkbdpane for focus.
     * Any exception, including an interrupted sleep, is swallowed, and focus is then not
     * requested.
     */
    class FocusThread extends Thread{
	public void run(){
	    try{
		sleep(100);
		inkbdfrm.inputkbdpane.requestFocus();
	    }
	    catch(Exception e){
	    }
	}
    }

}
