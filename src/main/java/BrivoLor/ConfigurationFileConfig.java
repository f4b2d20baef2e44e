/*
 * A Swing panel that edits the configuration-file settings held on a PrankConfigMain object: the
 * file format, a four-digit version, a name, the 67-key PID choice, 50-key emulation and three
 * power-on LED flags. The constructor copies the main frame's g_ fields into working fields,
 * builds the widgets, and sets each widget's enabled state from configformat and g_kbtype. The two
 * format radios reshape the other controls as soon as one is chosen, and they write g_kblock
 * straight away. Apply checks the version and name, asks before a format change, and then writes
 * the working values back and calls setConfigFormat. Default only resets the widgets.
 */
package BrivoLor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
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
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

//=====Configuration File Setup Panel====
public class ConfigurationFileConfig extends JPanel implements ItemListener 
{	
	/**
	 * Each radio pair stands for a 0/1 value: kbr1/kbr2 map kb_67key_msr to 0 (without MSR) and 1
	 * (with MSR). kbi1/kbi2 map kb_InterfaceVersion to 1 (YES) and 0 (NO). kbc1/kbc2 map
	 * configformat to 1 (Version 2) and 0 (Version 1).
	 */
	JRadioButton kbr1 = null;
	JRadioButton kbr2 = null;
	JRadioButton kbi1 = null;
	JRadioButton kbi2 = null;
	JRadioButton kbc1= null;
	JRadioButton kbc2= null;
	
	protected JTextField VersionVal = null;
	protected JTextField ComponentID = null;
	protected JButton btnApply= null;
	protected JButton btnDefValue= null;
	/**
	 * These are working copies of the main frame's values. They are read back from the widgets and
	 * written to the main frame only when Apply succeeds.
	 */
	protected int  kb_67key_msr = 0;
	protected int  kb_InterfaceVersion = 0;
	/**
	 * configformat is 1 for Version 2 and 0 for Version 1. It changes only on Apply, so the LED
	 * listeners see the loaded format, not the radio that is currently chosen.
	 */
	protected int  configformat=1;
	
	protected JCheckBox jcbLedWait = null;
	protected JCheckBox jcbLedOffline = null;
	protected JCheckBox jcbLedMsg = null;
	/**
	 * These are 0/1 flags that the checkbox ChangeListeners keep equal to the boxes. Apply packs
	 * them into g_ledset as bits 0, 1 and 2.
	 */
	protected int LedWait=0;
	protected int LedOffline=0;
	protected int LedMsg=0;
	
	/**
	 * The constructor overwrites these initial values from the main frame; setDefault writes the
	 * same two strings into the text fields.
	 */
	protected String  configversion="0400";
	protected String  configID="IBM Keyboard Configuration";
	/**
	 * mainfrm is the shared state: its g_ fields are read in the constructor and written by Apply
	 * and by both format handlers.
	 */
	protected PrankConfigMain mainfrm = null;
		
	private JPanel formatNotePanel = null;
	private JPanel editPanel = null;
	private JPanel formatPanel = null;
	private JPanel emulatePanel = null;
	private JPanel selectionRow = null;
	private JPanel pidPanel = null;
	private JPanel buttonPanel = null;
	private JPanel posPanel = null;
	
	private JPanel versionRow = null;
	private JPanel nameRow = null;
	   
    private JLabel nameLabel = null;
    private JLabel nameLimitLabel = null;
    
	//************************************************************************
    /**
     *   constructor
     *   @param mainfrm 
     */
    //************************************************************************
	public ConfigurationFileConfig( PrankConfigMain mainfrm )
	{		
		// Until Apply, the main frame keeps its own values except g_kblock, which the format
		// radios set directly.
		this.mainfrm=mainfrm;
		configformat = this.mainfrm.g_configformat;
		configversion = this.mainfrm.g_cfgver;
		configID = this.mainfrm.g_componentID;
		kb_67key_msr = this.mainfrm.g_67kMsr;
		kb_InterfaceVersion = this.mainfrm.g_interfaceVer;
		
		// This decodes the LED bit set: bit 0 is Wait, bit 1 Offline and bit 2 Msg. For example,
		// g_ledset 6 (binary 110) gives LedWait 0, LedOffline 1 and LedMsg 1, the reverse of the
		// packing in Apply.
		if ((this.mainfrm.g_ledset&0x01)==0x01){LedWait=1;}
		else {LedWait=0;}
		if ((this.mainfrm.g_ledset&0x02)==0x02){LedOffline=1;}
		else {LedOffline=0;}
		if ((this.mainfrm.g_ledset&0x04)==0x04){LedMsg=1;}
		else {LedMsg=0;}
			
		JPanel mainpanel=new JPanel();
		// Preferred, maximum and minimum are all set, because BoxLayout honours the maximum size;
		// this keeps the panel at 680x460 instead of stretching.
		mainpanel.setPreferredSize(new Dimension(680,460));	
		mainpanel.setMaximumSize(new Dimension(680,460));	
		mainpanel.setMinimumSize(new Dimension(680,460));	
		mainpanel.setLayout(new BoxLayout(mainpanel,BoxLayout.Y_AXIS));		
		mainpanel.setBorder(BorderFactory.createTitledBorder(null,"Config File Format Configuration Panel" ));
		
		// Note Panel Setup
		formatNotePanel=new JPanel();
		formatNotePanel.setPreferredSize(new Dimension(640,20));	
		formatNotePanel.setMaximumSize(new Dimension(640,20));	
		formatNotePanel.setMinimumSize(new Dimension(640,20));		
		formatNotePanel.setLayout(new GridLayout(1, 1 ));
		JPanel fp1=new JPanel();
		fp1.setLayout(new FlowLayout(FlowLayout.CENTER));				
		fp1.add(new JLabel("To set the Config File Format. Press Apply to let setting take effect",JLabel.CENTER));
		formatNotePanel.add(fp1);
		
		// Config Version & Name Edit Panel Setup
		editPanel=new JPanel();
		editPanel.setPreferredSize(new Dimension(640,100));	
		editPanel.setMaximumSize(new Dimension(640,100));	
		editPanel.setMinimumSize(new Dimension(640,100));	
		editPanel.setLayout(new GridLayout(2,1));
		editPanel.setBorder(BorderFactory.createTitledBorder(null,"Configuration Data Edit Panel" ));
		
		// Config Version & Name Input Fields  
		VersionVal = new JTextField();
		VersionVal.setColumns(4);
		VersionVal.setText(configversion);
		
		ComponentID = new JTextField();
		ComponentID.setColumns(24);
		ComponentID.setText(configID);
		// The name can be edited only in Version 2; in Version 1 the whole name row is also hidden
		// below.
		ComponentID.setEnabled(configformat==1);
		
		versionRow=new JPanel();
		versionRow.setLayout(new FlowLayout(FlowLayout.LEFT));
		versionRow.add(new JLabel("Configuration Version ",JLabel.LEFT));
		versionRow.add(VersionVal);
		versionRow.add(new JLabel(" (0000-9999)",JLabel.LEFT));
		nameRow=new JPanel();
		nameRow.setLayout(new FlowLayout(FlowLayout.LEFT));
		nameLabel=new JLabel("Configuration Name  ",JLabel.LEFT);
		if(configformat==0) nameLabel.setForeground(Color.lightGray);
		nameLimitLabel=new JLabel("(Max. 32 Chars)",JLabel.LEFT);
	    if(configformat==0) nameLimitLabel.setForeground(Color.lightGray);
		nameRow.add(nameLabel);
		nameRow.add(ComponentID);
		nameRow.add(nameLimitLabel);
		editPanel.add(versionRow);
		editPanel.add(nameRow);		
		// The row starts hidden for format 0, and the format handlers show or hide it afterwards.
		if(configformat==0) {nameRow.setVisible(false);}
		else{nameRow.setVisible(true);}
		
		// Configuration Selection
		formatPanel=new JPanel();
		formatPanel.setPreferredSize(new Dimension(640,70));
		formatPanel.setMaximumSize(new Dimension(640,70));	
		formatPanel.setMinimumSize(new Dimension(640,70));
		formatPanel.setLayout(new GridLayout(1,2));
		formatPanel.setBorder(BorderFactory.createTitledBorder(null,"Configuration Format Selection"));
		// The initial format radio follows configformat. In Version 2, the Version 1 radio is
		// disabled when g_kbtype is 4, and the Version 1 handler also does nothing for that type.
		if(configformat==1)
		{
		 	kbc1=new JRadioButton("Version 2 ( Keylock Content,Quad-Key)",true);	
		 	kbc2=new JRadioButton("Version 1 ( Keylock Header/Trailer )");
		 	kbc2.setEnabled(this.mainfrm.g_kbtype!=4);
		}
		else if(configformat==0)
		{
		 	kbc1=new JRadioButton("Version 2 ( Keylock Content,Quad-Key)");	
		 	kbc2=new JRadioButton("Version 1 ( Keylock Header/Trailer )",true);	
		}
		
		// The ButtonGroup makes the pair exclusive, so selecting one deselects the other and fires
		// item events on both.
		ButtonGroup kbcGroup = new ButtonGroup();
		kbcGroup.add(kbc1);
		kbcGroup.add(kbc2);
		// kbc2 is added first, so Version 1 appears on the left.
		formatPanel.add(kbc2);
		formatPanel.add(kbc1);
		
		// Emulate 50-key Selection
		emulatePanel=new JPanel();
		emulatePanel.setPreferredSize(new Dimension(315,70));
		emulatePanel.setMaximumSize(new Dimension(315,70));	
		emulatePanel.setMinimumSize(new Dimension(315,70));
		emulatePanel.setLayout(new GridLayout(1,2));
		TitledBorder bd7=BorderFactory.createTitledBorder(null,"Emulate 50-Key Selection (for 67-Key Only)");
		// The title is black only where the emulation choice can be edited, which needs g_kbtype 2
		// and format 1.
		if(this.mainfrm.g_kbtype==2 && configformat==1) bd7.setTitleColor(Color.black);
		else                                            bd7.setTitleColor(Color.gray);
		emulatePanel.setBorder(bd7);
		if(kb_InterfaceVersion==1) 
		{
			kbi1=new JRadioButton("YES",true);
			kbi2=new JRadioButton("NO");
		}
		else if (kb_InterfaceVersion==0) 
		{
			kbi1=new JRadioButton("YES");
			kbi2=new JRadioButton("NO",true);
		}
		
		// The emulation radios follow the same rule as the title: they are enabled only for
		// g_kbtype 2 in Version 2, and disabled for every other type.
		if(this.mainfrm.g_kbtype==2)
		{
		    kbi1.setEnabled(configformat==1);
			kbi2.setEnabled(configformat==1);
		}
		else
		{
			kbi1.setEnabled(false);
			kbi2.setEnabled(false);
		}
		
		ButtonGroup kbiGroup = new ButtonGroup();
		kbiGroup.add(kbi1);
		kbiGroup.add(kbi2);
		emulatePanel.add(kbi1);
		emulatePanel.add(kbi2);
		
		selectionRow=new JPanel();
		selectionRow.setLayout(new BoxLayout(selectionRow,BoxLayout.X_AXIS));

		// Keyboard PID Selection
		pidPanel=new JPanel();
		pidPanel.setPreferredSize(new Dimension(315,70));
		pidPanel.setMaximumSize(new Dimension(315,70));	
		pidPanel.setMinimumSize(new Dimension(315,70));
		pidPanel.setLayout(new GridLayout(1,2));
		TitledBorder bd6=BorderFactory.createTitledBorder(null,"Keyboard PID Selection (for 67-Key Only)");
		if(this.mainfrm.g_kbtype==2) bd6.setTitleColor(Color.black);
		else                         bd6.setTitleColor(Color.gray);
		pidPanel.setBorder(bd6);
		
		// The initial PID radio is taken from kb_67key_msr, with 0 meaning without MSR and 1
		// meaning with MSR.
		if(kb_67key_msr==0)
		{
		 	kbr1=new JRadioButton("Without MSR (4601)",true);	
		 	kbr2=new JRadioButton("With MSR (4606)");	
		}
		else if (kb_67key_msr==1)
		{
		 	kbr1=new JRadioButton("Without MSR (4601)");	
		 	kbr2=new JRadioButton("With MSR (4606)",true);	
		}
          
		ButtonGroup kbrGroup = new ButtonGroup();
		kbrGroup.add(kbr1);
		kbrGroup.add(kbr2);
		pidPanel.add(kbr1);
		pidPanel.add(kbr2);
		// Unlike emulation, the PID choice depends only on g_kbtype being 2, not on the format.
		kbr1.setEnabled(this.mainfrm.g_kbtype==2);
		kbr2.setEnabled(this.mainfrm.g_kbtype==2);
		
		selectionRow.add(pidPanel);
		selectionRow.add(Box.createRigidArea(new Dimension(10,10)));
		selectionRow.add(emulatePanel);
		
		// Apply & Def Button Setup
		buttonPanel=new JPanel();
		buttonPanel.setPreferredSize(new Dimension(180,30));	
		buttonPanel.setMaximumSize(new Dimension(180,30));	
		buttonPanel.setMinimumSize(new Dimension(180,30));	
		buttonPanel.setLayout(new GridLayout(1, 2 ));
		btnApply = new JButton("Apply");
		btnApply.setPreferredSize(new Dimension(80,30));	
		btnApply.setMaximumSize(new Dimension(80,30));	
		btnApply.setMinimumSize(new Dimension(80,30));	
		btnApply.setBorder(BorderFactory.createRaisedBevelBorder());
		btnDefValue=new JButton("Default");
		btnDefValue.setPreferredSize(new Dimension(80,30));	
		btnDefValue.setMaximumSize(new Dimension(80,30));	
		btnDefValue.setMinimumSize(new Dimension(80,30));	
		btnDefValue.setBorder(BorderFactory.createRaisedBevelBorder());
		buttonPanel.add(btnApply);
		buttonPanel.add(btnDefValue);
		
		
		// Indicator Configuration
		posPanel=new JPanel();
		posPanel.setPreferredSize(new Dimension(640,70));
		posPanel.setMaximumSize(new Dimension(640,70));	
		posPanel.setMinimumSize(new Dimension(640,70));
		posPanel.setLayout(new GridLayout(1,2));
		
		TitledBorder bd5=BorderFactory.createTitledBorder(null,"POS Indicators Configuration (for Keyboard Power On)");
		// The POS title turns gray in exactly the cases where the LED boxes are disabled below:
		// format 0 or g_kbtype 4.
		if(configformat==0 || this.mainfrm.g_kbtype==4) bd5.setTitleColor(Color.gray);
		posPanel.setBorder(bd5);
		
		jcbLedWait=new JCheckBox("Wait LED-ON");
		jcbLedWait.setSelected(LedWait==1);
		// The LED boxes can be edited only in Version 2 with a g_kbtype other than 4.
		jcbLedWait.setEnabled(configformat==1 && this.mainfrm.g_kbtype!=4);
		// In format 0, Wait and Offline are forced on, flags included, and cannot be edited. This is
		// the same state the Version 1 handler sets.
		if (configformat==0) {jcbLedWait.setSelected(true); LedWait=1;}
		jcbLedWait.setBorder(BorderFactory.createLoweredBevelBorder());
		jcbLedWait.addChangeListener(new ChangeListener() 
				{ // anonymous inner class
				    // keeps LedWait in step with the checkbox state
				    public void stateChanged(ChangeEvent e) 
				    {
				    	// A ChangeListener fires on every button-model change, including rollover,
				    	// press and arm, so the flag is recomputed from isSelected each time
				    	// rather than toggled. In Version 2 with g_kbtype 4, any selection is
				    	// undone at once, and LedWait ends at 0.
				    	if(configformat==1 && mainfrm.g_kbtype==4) jcbLedWait.setSelected(false);
				        if(jcbLedWait.isSelected()) LedWait = 1;
				        	else                		    LedWait = 0;
				    } 
				}
			);						
		
		jcbLedOffline=new JCheckBox("Offline LED-ON");
		jcbLedOffline.setSelected(LedOffline==1);
		jcbLedOffline.setEnabled(configformat==1 && this.mainfrm.g_kbtype!=4);
		// Offline is forced on in format 0 in the same way as Wait.
		if (configformat==0) {jcbLedOffline.setSelected(true); LedOffline=1;}
		jcbLedOffline.setBorder(BorderFactory.createLoweredBevelBorder());
		jcbLedOffline.addChangeListener(new ChangeListener() 
				{ // anonymous inner class
				    // keeps LedOffline in step with the checkbox state
				    public void stateChanged(ChangeEvent e) 
				    {
				    	if(configformat==1 && mainfrm.g_kbtype==4) jcbLedOffline.setSelected(false);
				        if(jcbLedOffline.isSelected()) LedOffline= 1;
				        	else                           LedOffline= 0;
				    } 
				}
			);
			
		jcbLedMsg=new JCheckBox("Message LED-ON");
		// Unlike Wait and Offline, Msg keeps the value decoded from g_ledset in format 0; only the
		// Version 1 handler clears it.
		jcbLedMsg.setSelected(LedMsg==1);
		jcbLedMsg.setEnabled(configformat==1 && this.mainfrm.g_kbtype!=4);
		jcbLedMsg.setBorder(BorderFactory.createLoweredBevelBorder());
		jcbLedMsg.addChangeListener(new ChangeListener() 
				{ // anonymous inner class
				    // keeps LedMsg in step with the checkbox state
				    public void stateChanged(ChangeEvent e) 
				    {
				    	if(configformat==1 && mainfrm.g_kbtype==4) jcbLedMsg.setSelected(false);
				        if(jcbLedMsg.isSelected()) LedMsg= 1;
				        	else                       LedMsg= 0;
				    } 
				}
			);
		
		posPanel.add(jcbLedWait);
		posPanel.add(jcbLedOffline);
		posPanel.add(jcbLedMsg);
		//------------------------- event control ---------------------------
		
		kbc1.addItemListener(new ItemListener(){
	  		public void itemStateChanged(ItemEvent e) 
    		{  
    		  // Runs when Version 2 becomes selected, by mouse, keyboard or setSelected; choosing the
    		  // already chosen Version 2 fires nothing, so the other controls are not reset.
    		  if (e.getStateChange()!=ItemEvent.SELECTED) return;
    		  // Switching to Version 2 makes the name editable again and resets emulation to NO.
    		  // It also clears all three LEDs, whose listeners then store 0, and enables them
    		  // unless g_kbtype is 4.
    		  ComponentID.setEnabled(true);
    		  nameRow.setVisible(true);
    		  // Emulation can be edited only for g_kbtype 2, the same rule the constructor
    		  // applies.
    		  kbi1.setEnabled(mainfrm.g_kbtype==2);
			  kbi2.setEnabled(mainfrm.g_kbtype==2);
			  // Selecting NO means Apply will store kb_InterfaceVersion 0.
			  kbi2.setSelected(true);
			  jcbLedWait.setSelected(false);
			  jcbLedOffline.setSelected(false);
			  jcbLedMsg.setSelected(false);
			  jcbLedWait.setEnabled(mainfrm.g_kbtype!=4);
			  jcbLedOffline.setEnabled(mainfrm.g_kbtype!=4);
			  jcbLedMsg.setEnabled(mainfrm.g_kbtype!=4);
			  
			  nameLabel.setForeground(Color.black);
	          nameLimitLabel.setForeground(Color.black);
			  
			  // The keylock value goes to the main frame immediately, whether or not Apply is
			  // pressed later.
			  mainfrm.g_kblock=1;
			  
       	      // Only for g_kbtype 2 does the emulation title turn black; for other types it keeps
       	      // its gray title.
       	      if(mainfrm.g_kbtype==2)
       	      {
  		        TitledBorder bd=BorderFactory.createTitledBorder(null,"Emulate 50-Key Selection (for 67-Key Only)");
  		        bd.setTitleColor(Color.black);
  		        emulatePanel.setBorder(bd);
       	      }
       	      
       	   TitledBorder bd=BorderFactory.createTitledBorder(null,"POS Indicators Configuration (for Keyboard Power On)");
		   bd.setTitleColor(Color.black);
		   posPanel.setBorder(bd);
			     	   
    		}	
    	});		
		
	   kbc2.addItemListener(new ItemListener(){
	  		public void itemStateChanged(ItemEvent e) 
    		{  
    		  // For g_kbtype 4 the handler does nothing. So when setDefault selects Version 1 for
    		  // that type, the other controls and g_kblock keep their earlier state.
    		  if (mainfrm.g_kbtype==4) return;
    		  
    		  // Only a change to Version 1 gets here, so an already chosen Version 1 is left
    		  // untouched.
    		  if (e.getStateChange()!=ItemEvent.SELECTED) return;
    		  
    		  ComponentID.setEnabled(false);
    		  nameRow.setVisible(false);
    		  
    		  // Version 1 locks emulation to YES, which means kb_InterfaceVersion 1 on Apply.
    		  kbi1.setEnabled(false);
			  kbi2.setEnabled(false);
			  kbi1.setSelected(true);
			  // kbc2 is already selected when this runs, so this call fires no further item event.
			  kbc2.setSelected(true);
			  // Wait and Offline are forced on and Msg off, and all three are locked; this is the
			  // same LED state that setDefault applies.
			  jcbLedWait.setSelected(true);
			  jcbLedOffline.setSelected(true);
			  jcbLedMsg.setSelected(false);
			  jcbLedWait.setEnabled(false);
			  jcbLedOffline.setEnabled(false);
			  jcbLedMsg.setEnabled(false);
			  
			  nameLabel.setForeground(Color.lightGray);
	          nameLimitLabel.setForeground(Color.lightGray);
	          
	          // Version 1 uses keylock value 0, Version 2 uses 1; both are written on selection, not
	          // on Apply.
	          mainfrm.g_kblock=0;
	          
       	      // Both titles turn gray because their controls are now locked.
       	      TitledBorder bd=BorderFactory.createTitledBorder(null,"Emulate 50-Key Selection (for 67-Key Only)");
		      bd.setTitleColor(Color.gray);
		      emulatePanel.setBorder(bd);	 
    		  
    		  TitledBorder bd2=BorderFactory.createTitledBorder(null,"POS Indicators Configuration (for Keyboard Power On)");
		      bd2.setTitleColor(Color.gray);
		      posPanel.setBorder(bd2);
		  		  
    		}	
    	});
		
		btnApply.addMouseListener(new MouseAdapter(){
    		public void mouseClicked(MouseEvent e) {
    		  // The version is checked first; if it fails, nothing is written and the dialog is
    		  // never shown.
    		  configversion = VersionVal.getText();
    		  if(!parseDataStr(configversion))
    		  {
    		  	mainfrm.printStatusMsg(Color.red, "Configuration Data Format Error (Config File Version should be 0000-9999)");
    		  	return;
    		  }
    		    		    		  
    		  // The format is compared with the main frame's current format, not with
    		  // configformat. showOptionDialog returns 0 for Ok, 1 for Cancel and -1 if the dialog
    		  // is closed, so anything but Ok aborts.
    		  if(mainfrm.g_configformat!=(kbc1.isSelected()?1:0))
    		  {
    		    Object[] options = {"Ok","Cancel"};
  		    	int n = JOptionPane.showOptionDialog(null,
  		                           "Open configuration file will be overwritten.",
  		                           "New Configuration File",
  		                           JOptionPane.DEFAULT_OPTION,
  		                           JOptionPane.WARNING_MESSAGE,
  		                           null,
  		                           options,
  		                           options[0]);
  		        if(n!=0) return;
    		  	
    		  }
    		    		    		    		    		  
    		  // The status line is cleared only after the confirmation. A confirmed format change
    		  // can still be rejected by the name checks below.
    		  mainfrm.printStatusMsg("");
      		  // The name must be 1 to 32 characters. This is checked in both formats, including
      		  // against the hidden field's text in Version 1.
      		  if(ComponentID.getText().length()>32)
      		  {
      		  	mainfrm.printStatusMsg(Color.red, "Configuration Name Error (Configuration Name length over maximum 32");
    		  	return;
      		  }
      		  
      		  if(ComponentID.getText().length()<1)
      		  {
      		  	mainfrm.printStatusMsg(Color.red, "Configuration Name Error (Configuration Name length can't empty");
    		  	return;
      		  }
      		  
      		  configID = ComponentID.getText();
      		  // Each pair is in a ButtonGroup, so the selected member of each pair sets the value.
      		  if(kbi1.isSelected()) kb_InterfaceVersion =1;
      		  if(kbi2.isSelected()) kb_InterfaceVersion =0;
      		  if(kbr1.isSelected()) kb_67key_msr = 0;
      		  if(kbr2.isSelected()) kb_67key_msr = 1;
      		  if(kbc1.isSelected()) configformat=1;
      		  if(kbc2.isSelected()) configformat=0;
      		  //----- save to keyboard info ----
    		  mainfrm.g_cfgver =configversion;
    		  mainfrm.g_componentID =configID;
    		  mainfrm.g_interfaceVer=kb_InterfaceVersion;
    		  mainfrm.g_67kMsr     =kb_67key_msr;
    		  // For example, Wait 1, Offline 1 and Msg 0 pack to 1 + 2 + 0 = 3, which is the
    		  // Version 1 LED state.
    		  mainfrm.g_ledset = LedWait+LedOffline*2+LedMsg*4;
    		  mainfrm.printStatusMsg("Configuration Data is modified");
    		  // setConfigFormat is called after the other g_ fields are written, and Modified then
    		  // marks the main frame's data as changed.
    		  mainfrm.setConfigFormat(configformat);
    		  mainfrm.Modified = true;
    		}	
    	});
    	
		btnDefValue.addMouseListener(new MouseAdapter(){
	  		public void mouseClicked(MouseEvent e) {
			// setDefault only changes the widgets; nothing but the keylock of Version 1 reaches the
			// main frame until Apply is pressed.
			setDefault();
    		// The reset widgets are shown at once, but the red message reminds the user that the
    		// values are not stored yet.
    		mainfrm.printStatusMsg(Color.red, "Press 'Apply' to let default setting take effect");
    		updateUI();
    		}	
    	});
    	
    	
    	//=================== Main Panel Layout Control ===========================		
		
		mainpanel.add(Box.createRigidArea(new Dimension(5,8)));	
		// Rigid areas space the sections vertically in this fixed order, from format selection
		// down to the buttons.
		mainpanel.add(formatPanel);
		mainpanel.add(Box.createRigidArea(new Dimension(5,8)));	
		mainpanel.add(editPanel);
		mainpanel.add(Box.createRigidArea(new Dimension(5,8)));	
		mainpanel.add(selectionRow);
		mainpanel.add(Box.createRigidArea(new Dimension(5,8)));	
		mainpanel.add(posPanel);
		mainpanel.add(Box.createRigidArea(new Dimension(5,8)));	
		mainpanel.add(formatNotePanel);
		mainpanel.add(Box.createRigidArea(new Dimension(5,10)));	
		mainpanel.add(buttonPanel);
		
		// The glue above and below centres the fixed-size mainpanel vertically in this panel.
		setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
	    add(Box.createVerticalGlue());
		add(mainpanel);
		add(Box.createVerticalGlue());	
			}	
	
//************************************************************************
    /**
     * item listener callback, does nothing
     *
     */
    //************************************************************************
        public void itemStateChanged(ItemEvent e) 
        {		
		}
		
    //************************************************************************
    /**
     * set the value to default
     *
     */
    //************************************************************************
    	public void setDefault()
    	{
    	   // Selecting kbc2 runs the Version 1 handler when Version 2 was chosen. The LED checkboxes
    	   // fire their ChangeListeners, which update LedWait, LedOffline and LedMsg.
    	   kbi1.setSelected(true);
    	   // Default picks With MSR, so the next Apply stores kb_67key_msr 1.
    	   kbr2.setSelected(true);
    	   // If Version 1 is already selected, no item event fires and the handler does not run
    	   // again.
    	   kbc2.setSelected(true);
    	   // setSelected also works on disabled boxes. With configformat 1 and g_kbtype 4, the LED
    	   // listeners clear Wait and Offline again straight away.
    	   jcbLedWait.setSelected(true);
    	   jcbLedOffline.setSelected(true);
    	   jcbLedMsg.setSelected(false);
    	   // These are the same strings as the field initializers, and they take effect only
    	   // through Apply.
    	   VersionVal.setText("0400");
    	   ComponentID.setText("IBM Keyboard Configuration");
			
    	}	 
    	   //************************************************************************
    	   /**
     * check the config version string
     * the string must be exactly four decimal digits (0000-9999)
     *
     * @param str 
     * @return true if the string is a valid version
     */
    //************************************************************************
    	public boolean parseDataStr(String str)
    	{
    		// str must not be null. It must be exactly four characters, each an ASCII '0' to '9'.
    		// For example, "0400" passes, "400" fails on length, and "04a0" fails at index 2.
    		int strlen=str.length();
    		int i;		   
     		if(!(strlen==4)) return false;
     		for (i = 0; i < strlen; i++)
     		{
     			char c = str.charAt(i);
     			// Testing the char range rather than using Character.isDigit rejects non-ASCII
     			// digits such as full-width ones.
     			if (c<'0'||c>'9') return false;
     		}
    		
    		return true;
 		}
	
}
