/*
 * Runs one keyboard operation at a time (query, profile upload, profile download or firmware
 * update) on a worker thread while a small dialog shows a label and a progress bar. A request
 * method stores the operation and its payload in static fields, sets the shared status to BUSY and
 * starts a thread on this dialog. run() then branches on the operation, calls the PrankSystem
 * object to identify the device and move data, and updates fields and controls of the
 * PrankConfigMain owner. Before talking to the device the branches disable the mouse, unhook the
 * keyboard and set the system retry count to 1 while counting attempts themselves; from that point
 * their exit paths restore the count, re-enable the mouse, close the dialog and set status to
 * DONE.
 */
package BrivoLor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Each instance is both the progress window and the Runnable its worker thread runs, so the
 * request methods pass this to new Thread and run() draws on the instance's own label and bar.
 */
public class PrankProgressDialog extends JDialog implements Runnable
{ 
	/**
	 * title and jpb stay null until initComponents runs inside run(); main is null when the
	 * two-argument constructor is used, and several branches then skip updating it.
	 */
	private JLabel        title = null;
	private JProgressBar  jpb = null;
	private PrankSystem   system = null;
	private PrankConfigMain main = null;
	
	/**
	 * Integer.MIN_VALUE marks "not set" in the shared operation and status fields; no operation
	 * code or status code uses it.
	 */
	private static final int UnDef = Integer.MIN_VALUE;

	/**
	 * Builds a non-modal dialog but no components yet. titleMsg is static, so the text given here
	 * replaces any earlier instance's text and is what every later initComponents call shows.
	 */
	public PrankProgressDialog(PrankConfigMain main, PrankSystem system, String titleMsg)
	{
		super(main, "IBM Modular Keyboard Progress Dialog", false);
		this.system = system;
		this.main = main;
		PrankProgressDialog.titleMsg = titleMsg;
	}

	public PrankProgressDialog(PrankSystem system, String titleMsg)
	{
		this(null, system, titleMsg);
	}

	/**
	 * Puts the label above a box holding the bar, fixes the size at 400 by 200 and centres the
	 * window. run() calls it only once it goes ahead, and setTitle, setStatus and setProgress need
	 * it to have run because they use title and jpb.
	 */
	private void initComponents()
	{
		title= new JLabel();
		jpb  = new JProgressBar();
		jpb.setPreferredSize(new Dimension(180,20));

		JPanel jp = new JPanel();
		jp.setLayout(new BoxLayout(jp, BoxLayout.Y_AXIS));
		jp.add(Box.createVerticalGlue());
		jp.add(Box.createRigidArea(new Dimension(5, 5)));
		jp.add(jpb);
		jp.add(Box.createVerticalGlue());
		
		setLocation(300, 200);
		setSize(400, 200);
	
		title .setText(titleMsg);
		title .setHorizontalAlignment(JLabel.CENTER);
		
		getContentPane().add(title, BorderLayout.NORTH);
		getContentPane().add(jp,    BorderLayout.CENTER);

		jpb.setMinimum(0); 
		jpb.setMaximum(100); 
		jpb.setStringPainted(true); 

		// Center the dialog on the screen
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// getBounds returns the 400 by 200 size set above, so on a 1920 by 1080 screen the dialog
		// lands at (760, 440), replacing the fixed location set earlier.
		Rectangle  frameSize = getBounds();

		setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
	}

	/**
	 * The event argument is ignored and run() passes null; some paths call this more than once.
	 */
	public void closeDialog(WindowEvent evt) 
	{
		setVisible(false);
		dispose();
	}		

	/**
	 * Sets the text of the label inside the dialog; a null argument is ignored.
	 */
	@Override
	public void setTitle(String titleStr)
	{
		if (titleStr != null)
			title.setText(titleStr); 
	}
	
	/**
	 * Sets the text painted on the bar; null is ignored.
	 */
	public void setStatus(String statusStr)
	{
		if (statusStr != null)
			jpb.setString(statusStr);
	}
	
	/**
	 * initComponents gives the bar a range of 0 to 100, and the default Swing model keeps values
	 * inside that range.
	 */
	public void setProgress(int value)
	{
		jpb.setValue(value);
	}

	/**
	 * Static, so every dialog shares it and only one operation runs across the program;
	 * UnDef means no operation is pending, and run() resets it to that at the end.
	 */
	private static int operation = UnDef;

	/**
	 * Static and shared like operation: BUSY while a worker runs, DONE after, and
	 * UnDef until the first request, so the first call always proceeds.
	 */
	private static int status    = UnDef;

	/**
	 * A new thread is made for each accepted request and is never joined; the request methods
	 * return as soon as it starts.
	 */
	private Thread thread = null;
	
	/**
	 * QUERY, UPLOAD, DOWNLOAD and CODEUPDATE select the branch that run() takes.
	 */
	private static final int QUERY           = 1;

	private static final int UPLOAD          = 2;

	private static final int DOWNLOAD        = 3;
	
	private static final int CODEUPDATE      = 4;

	private static final int TRANSSPEED      = 220;
	
	/**
	 * Public so that callers polling getStatus can tell a running operation from a finished one.
	 */
	public  static final int BUSY            = 1;
	
	public  static final int DONE            = 2;
	
	private static final int FAIL                   = -1;	
	private static final int PRANK_NOT_FOUND        = -3;
	private static final int PRANK_COMMUNICATION_ERROR = -2;

	/**
	 * Set by upload(String) and read only when main is null, to name the output file; it stays set
	 * for later uploads that give no name.
	 */
	private static String  ProFileName = null;
	
	private static String  titleMsg    = null;
		
	/**
	 * Payload for the download branch, held from download() until run() sets it back to null after
	 * its attempts.
	 */
	private static byte DownloadBuffer[] = null;
	
	/**
	 * Firmware image for the update branch, held from codeUpdateFirmware() until run() clears it.
	 */
	private static byte UpdateCode[] = null;

	/**
	 * Worker body. Each branch queries the device type in a retry loop and then runs its transfer
	 * in a second retry loop where it has one; the shared tail closes the dialog, restores the
	 * retry count, marks DONE and shows status_Msg when main exists.
	 */
	@Override
	public void run()
	{
	    // Holds the system's own retry count, read in each branch; it bounds the local retry loops
	    // and is written back before the normal end and the error exits.
	    int retryCount = 0;
	    // Message for the closing dialog; the branches overwrite it with the detected keyboard
	    // name and then the outcome.
	    String status_Msg = new String("No supported keyboard was found.");

	    FileOutputStream  outFile = null;

		// 1 for the newer configuration format and 0 for the older, recomputed from each query
		// result.
		int config_format = 1;
	
		// Option 0 is "Ok"; the prompts treat a return of 0 as go-ahead, so Cancel (1) or closing
		// the box (-1) stops.
		Object[] options = {"Ok", "Cancel"};
		
		// A run with no pending request only closes the window.
		if (operation == UnDef){
		    closeDialog(null);
			return;
		}
	    
		try
		{
			// Deletes the files directly inside a "Kernel" directory under the working directory,
			// then the directory; any exception, including a null listing, is swallowed so the
			// operation still starts.
			File cacheDir = new File("Kernel");
			if (cacheDir.exists())
			{
				File[] files = cacheDir.listFiles();
				for (int i = 0; i < files.length; i++)
					files[i].delete();
				cacheDir.delete();
			}
		}
		catch (Exception ex)
		{
		}		
		delay(300);
		if(operation == QUERY)
		{
	        delay(1500);

		// The prompt comes before initComponents, so no progress window is visible yet; any answer
		// but "Ok" marks DONE and returns before the mouse or keyboard is touched.
		int result = JOptionPane.showOptionDialog(main, "Start Keyboard Communications.\nPlease do not use the Keyboard or Pointer \nafter Communications Starts", "Query/Download/Upload", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);			    		
		if (result != 0)
			{	
			    status = DONE;
				closeDialog(null);
				return;
			}
	    
			initComponents();
			setVisible(true);
			delay(250);
		    // The mouse and keyboard are taken out of normal use before the device is queried; the
		    // retry count is saved and the system's set to 1 while this loop counts attempts and
		    // shows the number.
		    system.disableMouse();
		    system.unHookKeyboard();
		    retryCount = system.getRetry();
			system.setRetry(1); 

			int type = 0;
			title.setText("Query Phase, Please Wait....");

			int i = 0;
			// The loop ends early only when a type of 1 to 4 and a 36-byte version block were both
			// read; otherwise it runs the full saved count.
			for(; i < retryCount; i++)
			{
				jpb.setString("Query IBM Modular Keyboard.." + (i+1));
				jpb.setValue(20);
				type = system.queryDevice();

				// Bit 4 of the device type marks the newer configuration format
				if ((type & 0x10) != 0)
				{ 
					config_format = 1;
					// Only the low four bits remain as the type: a query result of 0x12 gives
					// config_format 1 and type 2, the 67-Key Keyboard.
					type = type & 0xf;
				}
				else
				{
					config_format = 0;
				}

				byte version_text[] = system.version();

				// Firmware 3.27 or later (or the 32-key keypad) supports the newer configuration format
				if ((version_text != null) && version_text.length == 36)
				{ 
			                // Worked example: bytes 3 and 27 (0x1b) pass the second test, while
			                // bytes 3 and 26 (0x1a) pass only for type 4. When the block is
			                // missing or not 36 bytes long, g_fwCheck keeps its earlier value.
			                if(version_text[0] > 0x03)
					{
						main.g_fwCheck = true;
					}
					else if(version_text[0] == 0x03 &&
						version_text[1] > 0x1a)
					{
						main.g_fwCheck = true;
					}
					else if(type == 0x04)
					{
						main.g_fwCheck = true;
					}
					else
					{
						main.g_fwCheck = false;
					}
				}
				
				if ((version_text != null) && (type != 0) && (version_text.length == 36))
				{ 			
					// Bytes 4..35 hold the zero-terminated configuration name
					int name_length = 32;
					// Looks for the first zero byte: a zero at byte 9 gives name_length 5, and no
					// zero keeps all 32 bytes.
					for (int j = 0; j < 32; j++)
						if (version_text[j+4] == 0)
						{
							name_length = j;
							break;
						}
				
					if (config_format == 0)
					{
						if(type == 0x00)
							type = 0x03;
					}

					String app_version = null;
					String major_app = null;
					String cfg_version = null;
					String major_cfg = null;
				
					if (type == 0)
					{ 
						status_Msg = new String("No supported keyboard was found.");
					}
					else if(type == 1) 
					{ 
						status_Msg = new String("ANPOS II Keyboard");
					}
					else if(type == 2)
					{ 
					 	status_Msg = new String("67-Key Keyboard");
					}
					else if(type == 3)
					{ 
						status_Msg = new String("CANPOS II Keyboard");
					}
					else if(type == 4)
					{
						status_Msg = new String("32-Key Keypad");
					}
				
					// Bytes 0..1 hold the firmware version, bytes 2..3 the configuration version
					if (version_text[0] < 0x0A)
						major_app = '0' + Byte.toString(version_text[0]) + ".";
					else
						major_app = (Byte.toString(version_text[0]))+ ".";
				
					// Each byte is padded to two digits: bytes 3 and 27 give app_version "03.27",
					// and configuration bytes 1 and 5 give cfg_version "0105", without a dot.
					if (version_text[1] < 0x0A)
						app_version = major_app + "0" + Byte.toString(version_text[1]);
					else
						app_version = major_app + Byte.toString(version_text[1]);					
				
					if (version_text[2] < 0x0A)
						major_cfg = '0' + Byte.toString(version_text[2]);
					else
						major_cfg = (Byte.toString(version_text[2]));
				
					if (version_text[3] < 0x0A)
						cfg_version = major_cfg + "0" + Byte.toString(version_text[3]);
					else
						cfg_version = major_cfg + Byte.toString(version_text[3]);					
               
                    // 0xFF in byte 35 leaves out the configuration name and the format check;
                    // otherwise the name is shown unless the firmware check failed while main has
                    // configuration format 1 selected.
                    if(version_text[35] == (byte)0xFF)
                        {
                          status_Msg = new String(status_Msg + "\n" + "Application Firmware V" + app_version + "\n" + 
											"Configuration File V" + cfg_version);
                        }
                              else
                             {
				    if (!main.g_fwCheck && main.g_configformat == 1)
	                               status_Msg = new String(status_Msg + "\n" + "Application Firmware V" + app_version + "\n" + 
											"Configuration File V" + cfg_version + "\n" +
											"Firmware Version and Configuration Format not Match" +"\n"+
											"Please update firmware to new version(>=3.27)");
			         else    {
					status_Msg = new String(status_Msg + "\n" + "Application Firmware V" + app_version + "\n" + 
									"Configuration File V" + cfg_version + "\n" +
									"Configuration Name: " + (new String(version_text, 4, name_length)));
				}
                 }
					
					if(main != null)
					{
						// A successful read enables the download and upload buttons, marks the
						// connection in main and refreshes its menu bar.
						main.btnDownloadKbd.setEnabled(true);         //Download Button
						main.btnUploadKbd.setEnabled(true);          //Upload Button
						main.g_isconnection = true;
						main.updateMenuBar();
					}
				}
				
		    	if ((type >= 1) && (type <= 4) && (version_text != null) && (version_text.length == 36))
		    	  	{ 
		    	  		jpb.setString("IBM Modular Keyboard Found");
		    	  		jpb.setValue(90);
					delay(600);
					break;
				}
			}
		
			// When the found type differs from main's, the user is asked only if main holds
			// modified settings; otherwise value stays 0, so the type is switched and the
			// configuration reset without asking.
			if(main != null)
			{
				if ((type >= 1) && (type <= 4) && (type != main.g_kbtype)) 
				{
					int value = 0;

					if (main.Modified == true)
					{
						value = JOptionPane.showOptionDialog(
							null, 
							"New Keyboard Type detected. \nConfiguration settings now in utility memory will be lost.", 
							"Change Keyboard Type",
							JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);			
					}
						
					if (value == 0)
					{
						switch (type)
						{
			    						case 1:
			    						case 2:
			    						case 3:
			    						case 4:
  						    		main.g_kbtype = type;
		    							break;
						}
  						main.resetConfiguration();
		    		}
	  			}
			} 
			
		}
		else if (operation == UPLOAD)
		{   
			initComponents();
			setVisible(true);
			delay(250);
		    	system.disableMouse();
		    	system.unHookKeyboard();
	    		retryCount = system.getRetry();
			system.setRetry(1); 

			int type = 0;
			title.setText("Query Phase, Please Wait....");
			int i = 0;
			for(; i < retryCount; i++)
			{
				jpb.setString("Query IBM Modular Keyboard.." + (i+1));
				jpb.setValue(10);
				type = system.queryDevice();
				if ((type & 0x10) != 0)
				{
					config_format = 1;
					type = type & 0xf;
				}
				else
				{
					config_format = 0;
				}
				
				// Passed to main before the firmware check below, which reads main's configuration
				// format.
				if (main != null) main.setConfigFormat(config_format);

					jpb.setValue(90);
					byte version_text[] = system.version();

				if ((main != null) && (version_text != null) && version_text.length == 36)
				{ 
			                if(version_text[0] > 0x03)
					{
						main.g_fwCheck = true;
					}
					else if(version_text[0] == 0x03 &&
						version_text[1] > 0x1a)
					{
						main.g_fwCheck = true;
					}
					else if(type == 0x04)
					{
						main.g_fwCheck = true;
					}
					else
					{
						main.g_fwCheck = false;
					}
				}
				// Older format only: the configuration version bytes become four digits, so bytes
				// 1 and 5 give g_cfgver "0105".
				if(main != null && config_format == 0 && version_text != null)
				{
					String major_cfg = Byte.toString(version_text[2]);
					String cfg_version = Byte.toString(version_text[3]);
					if(major_cfg.length() == 1)
						major_cfg = "0"+major_cfg;
					if(cfg_version.length() == 1)
						cfg_version = "0"+cfg_version;
					main.g_cfgver = major_cfg + cfg_version;
				}
				
				// A failed firmware check while main has format 1 selected ends the upload before
				// any transfer, restoring the retry count and the mouse first.
				if (main != null && main.g_fwCheck == false && main.g_configformat == 1)
                		{   
                    			closeDialog(null);
                    			system.setRetry(retryCount);
					delay(500);
			    		system.enableMouse();
			    		
			    		JOptionPane.showMessageDialog(null, "Firmware Version and Configuration Format not Match\nPlease update firmware to new version(>=3.27)\nor write configuration to keyboard(select config format V1)");
	                    		status = DONE;  
	                    		closeDialog(null);
	                    		return;
                		}
					
				if (type == 0)
				{
					status_Msg = new String("No supported keyboard was found.");
				}
				else if(type == 1) 
				{
					status_Msg = new String("ANPOS II Keyboard");
				}
				else if(type == 2)
				{
					status_Msg = new String("67-Key Keyboard");
				}
				else if(type == 3)
				{
					status_Msg = new String("CANPOS II Keyboard");
				}
				else if(type == 4)
				{
					status_Msg = new String("32-Key Keypad");
				}
				jpb.setString(status_Msg);
		    	  		delay(600);
		    			
		    	// Any type from 0 to 4 ends the loop, 0 (no keyboard) included. A negative result
		    	// such as -1 has bit 4 set and masks to 15, so the loop tries again, and if that
		    	// persists the range check below aborts.
		    	if (type >= 0 && type <= 4)
		    				break;
			}

                if (main != null && main.g_fwCheck == false && main.g_configformat == 1)
                {   
                    closeDialog(null);
                    system.setRetry(retryCount);
					delay(500);
			    system.enableMouse();
			    JOptionPane.showMessageDialog(null, "Firmware Version and Configuration Format not Match\nPlease update firmware to new version(>=3.27)\nor write configuration to keyboard(select config format V1)");
	                    status = DONE;  
	                    closeDialog(null);
	                    return;
                }
                    
			if (type < 0 || type > 4)
			{
				closeDialog(null);
				system.setRetry(retryCount);
		    	system.enableMouse();
		    	JOptionPane.showMessageDialog(null, "Upload Failed, Query IBM Modular Keyboard Error !");
   				status = DONE;
				closeDialog(null);
				return;
			}

				// Type 0 passes the range check, so the upload attempts still run.
				jpb.setValue(10);
				jpb.setString("Reset...");
				delay(250);
				byte keyConfig[] = null;
		    	for (i = 0; i < retryCount; i++)
		    	{
			    	jpb.setValue(20);
					title.setText("Upload Phase");
			    	jpb.setString("IBM Modular Keyboard upload Profile to Host..." + (i+1));
                    // A ProgressDisplayThread is started with the bar before each blocking
                    // uploadProfile call.
                    new ProgressDisplayThread(main, system, jpb).start();
                    // The profile size depends on the configuration format
                    if(config_format == 0)
		    		    	keyConfig = system.uploadProfile(2796);
		    	       else
		    	              keyConfig = system.uploadProfile(3056);
                    
                    		// A zero-length result counts as a failed attempt and leads to another
                    		// try.
                    		if (keyConfig.length != 0)
                    		{
                    			jpb.setValue(100);
			    			jpb.setString("upload Complete");
			    			break;
                    		}
				    	else
				    	{
					    	jpb.setValue(10);
					    	jpb.setString("Retry ....");
				    	}
				    }
		    
		    	if (keyConfig.length == 0)
				{
					closeDialog(null);
					system.setRetry(retryCount);
					system.enableMouse();
					JOptionPane.showMessageDialog(null, "Upload Failed, Please Try Again !");
					status = DONE;
					return;
				}
			    
			// With main, the profile goes to main.setProfile and its result picks the final
			// message; without main it is written to a file, and no closing message appears
			// because the tail shows one only when main exists.
			if (main != null)
				{	
					system.enableMouse();
					boolean ret = main.setProfile(keyConfig); 
					if (ret)
					{
						status_Msg = new String("Upload Complete !!");
					}
					else
					{
						status_Msg = new String("Configuration data is not in the correct format ");
					}
				}
				else
				{
					String fileName = null;
					if (ProFileName != null)
						fileName = new String(ProFileName);
					else
						fileName = new String("PRANK.PROFILE");
				
					try
					{
						// FileOutputStream replaces any file of that name; write errors are
						// printed and the stream is closed in finally.
						outFile = new FileOutputStream(fileName);
						outFile.write(keyConfig);
						outFile.flush();
					} 
					catch (Exception e)
					{
						e.printStackTrace();
					}
					finally
					{
						try {if (outFile != null) outFile.close();} catch (Exception e) {}
					}
				}

	    int value = 0;

				// Same type-change rule as in the query branch, except that g_67kMsr is also set
				// to 1 when the type is switched.
				if ((main != null) && (type >= 1) && (type <= 4) && (type != main.g_kbtype))   
				{
					if (main.Modified == true)
					{
						value = JOptionPane.showOptionDialog(
							null,
							"New Keyboard Type detected. \nConfiguration settings now in utility memory will be lost.", 
							"Change Keyboard Type",
							JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);			
					}
						
					if (value == 0)
					{
					switch(type)
			    		{
                        case 1:
                        case 2:
                        case 3:
                        case 4:
			                 	main.g_kbtype = type;
		    					main.g_67kMsr = 1;
		    					break;
		}

  						main.resetConfiguration();
					}
				}
		}
		else if(operation == DOWNLOAD)
		{
			// This branch reads main's fields without null checks, so a download needs a dialog
			// built with a main.
			initComponents();
			setVisible(true);
			delay(250);
		    system.disableMouse();
		    system.unHookKeyboard();

	    	retryCount = system.getRetry();
			system.setRetry(1);

			int type = 0;
			
			title.setText("Query Phase, Please Wait....");
			
			int i = 0;
			for(; i < retryCount; i++)
			{
				jpb.setString("Query IBM Modular Keyboard.." + (i+1));
				jpb.setValue(10);
				 
				type = system.queryDevice();
			        if ((type & 0x10) != 0)
				{   
					config_format = 1;
					type = type & 0xf;
				}
				else
				{
					config_format = 0;
				}
				
				jpb.setValue(90);
				byte version_text[] = system.version();
				if ((version_text != null) && version_text.length == 36)
				{ 
			                if(version_text[0] > 0x03)
					{
						main.g_fwCheck = true;
					}
					else if(version_text[0] == 0x03 &&
						version_text[1] > 0x1a)
					{
						main.g_fwCheck = true;
					}
					else if(type == 0x04)
					{
						main.g_fwCheck = true;
					}
					else
					{
						main.g_fwCheck = false;
					}
				}
				if (main.g_fwCheck == false && main.g_configformat == 1)
                		{   
                    			closeDialog(null);
                    			system.setRetry(retryCount);
					delay(500);
			    		system.enableMouse();
			    		JOptionPane.showMessageDialog(null, "Firmware Version and Configuration Format not Match\nPlease update firmware to new version(>=3.27)\nor write configuration to keyboard(select config format V1)");
	                    		status = DONE;  
	                    		closeDialog(null);
	                    		return;
                		}
				// The profile can only be written to the keyboard type it was made for
				if((type >= 1) && (type <= 4) && (type != main.g_kbtype))
				{
					closeDialog(null);
					system.setRetry(retryCount);
					delay(500);
					system.enableMouse();
	      				JOptionPane.showMessageDialog(null, "Keyboard type not match !!", "Alert", JOptionPane.ERROR_MESSAGE);
	      				status = DONE;
					closeDialog(null);
					return;
				}
				
				if (type == 0)
				{
					status_Msg = new String("No supported keyboard was found.");
				}
				else if(type == 1) 
				{
					status_Msg = new String("ANPOS II Keyboard");
				}
				else if(type == 2)
				{
					status_Msg = new String("67-Key Keyboard");
				}
				else if(type == 3)
				{
					status_Msg = new String("CANPOS II Keyboard");
				}
				else if(type == 4)
				{
					status_Msg = new String("32-Key Keypad");
				}
				 
				jpb.setString(status_Msg);
		    	  		delay(600);
		    	if (type >= 0 && type <= 4)
		    			break;
			}

			if (type < 0 || type > 4)
			{
				closeDialog(null);
				system.setRetry(retryCount);
				delay(500);
		    		system.enableMouse();
			    	JOptionPane.showMessageDialog(null, "Download Failed, Query IBM Modular Keyboard Error !");
				status = DONE;
				closeDialog(null);
				return;
			}
		    jpb.setValue(10);
			jpb.setString("Reset...");
			title .setText("Download Phase");
				delay(600);
				int rval = 0;
		    	for (i = 0; i < retryCount; i++)
		    	{
		        	jpb.setValue(20);
		        	jpb.setString("Download current Profile into IBM Modular Keyboard ");
	            	new ProgressDisplayThread(main, system, jpb).start();
		        	// Each attempt sends the whole buffer and a non-negative return is success;
		        	// after a failed last attempt status_Msg keeps "Download Failed !!".
		        	rval = system.downloadProfile(DownloadBuffer, DownloadBuffer.length);

			    		if (rval >= 0)
			    		{
				    		jpb.setValue(100);
				    		jpb.setString("Download Complete");
				     		status_Msg = new String("Download Complete !!");
				    		break;
			    		}
						else
						{
				    		jpb.setValue(10);
				    		jpb.setString("Retry ...."+(i+1));
			     			status_Msg = new String("Download Failed !!");
						}
		    	}
	    	
				// The buffer is dropped whether or not the download worked, so another download()
				// call must supply the data again.
				DownloadBuffer = null;
		}
		else if(operation == CODEUPDATE)
		{

			// The firmware update reads no version block and makes no firmware check; only the
			// type range decides whether it goes on.
			initComponents();
			setVisible(true);
			delay(250);
			system.disableMouse();
			system.unHookKeyboard();

	    	retryCount = system.getRetry();
		system.setRetry(1);

			int type = 0;
		
			title.setText("Query Phase, Please Wait....");
		
			int i = 0;
			for( ; i < retryCount; i++)
			{
				jpb.setString("Query IBM Modular Keyboard.." + (i+1));
				jpb.setValue(10);
			 
				type = system.queryDevice();
				if ((type & 0x10) != 0)
				{   
					config_format = 1;
					type = type & 0xf;
				}
				else
				{
					config_format = 0;
				}

				jpb.setValue(90);
			
				if (type == 0)
				{
					status_Msg = new String("No supported keyboard was found.");
				}
				else if(type == 1) 
				{
					status_Msg = new String("ANPOS II Keyboard");
				}
				else if(type == 2)
				{ 
					status_Msg = new String("67-Key Keyboard");
				}
				else if(type == 3)
				{
					status_Msg = new String("CANPOS II Keyboard");
				}
                else if(type == 4)
				{
                    status_Msg = new String("32-Key Keypad");
				}
			 
				jpb.setString(status_Msg);
		    	  		delay(600);
		    	if (type >= 0 && type <= 4)
		    			break;
			}

			if (type < 0 || type > 4)
			{
				closeDialog(null);
				system.setRetry(retryCount);
				delay(500);
		    	system.enableMouse();
		    	JOptionPane.showMessageDialog(null, "Firmware update  Failed, Query IBM Modular Keyboard Error !");
				status = DONE;
				closeDialog(null);
				return;
			}
		    jpb.setValue(10);
			jpb.setString("Reset...");
			title .setText("Firmware update Phase , Please Wait....");
			delay(600);
			int rval = 0;
			for (i = 0; i < retryCount; i++)
			{
			   	jpb.setValue(20);
				jpb.setString("Update Firmware of IBM Modular Keyboard ");
				new ProgressDisplayThread(main, system, jpb).start();
				rval = system.codeUpdateFirmware(UpdateCode, UpdateCode.length);
				
				if (rval >= 0)
				{
		    		jpb.setValue(100);
		    		jpb.setString("Update Complete");
		     		status_Msg = new String("Update Complete !!");
		    		break;
	    		}
				else
				{
		    		jpb.setValue(10);
		    		jpb.setString("Retry ...."+(i+1));
	     			status_Msg = new String("Firmware update Failed !!");
		     		// A return of -4 replaces the retry text and the final message with "No ACK
		     		// Response!".
		     		if(rval == -4)
					{
						jpb.setString("No ACK Response!");
		        		status_Msg = new String("No ACK Response!");
					}
				}
			}
		
			UpdateCode = null;
		}	
		
		// Shared tail: the dialog closes and the retry count is restored, then DONE and UnDef let
		// the next request start, and the mouse returns after a 500 ms pause.
		closeDialog(null);
		system.setRetry(retryCount);
		// Altering the state and data.
	    status = DONE;
	    operation = UnDef;
	    
	    delay(500);
		system.enableMouse();
		
		if (main != null)
		{
			main.validate();
			main.repaint();
			JOptionPane.showMessageDialog(main, status_Msg);		
		}
	}

    /**
     * While a worker is BUSY this only closes the dialog. Otherwise operation is set before the
     * thread starts so that run() sees it, and status becomes BUSY before start so an overlapping
     * request is turned away.
     */
    public void query()
    {
	if (status == BUSY)
	{
	    closeDialog(null);
	    return;
	}
	operation = QUERY;
	thread = new Thread(this);
	status = BUSY;
	thread.start();
    }

    public void upload()
    {
	if (status == BUSY)
	{
	    closeDialog(null);
	    return;
	}
	operation = UPLOAD;
	thread = new Thread(this);
	status = BUSY;
	thread.start();
    }

    /**
     * Like upload(), but it also stores the output file name, which is used only when main is
     * null; profileName must not be null, since it is copied with new String.
     */
    public void upload(String profileName)
    {
	if (status == BUSY)
	{
	    closeDialog(null);
	    return;
	}
	operation = UPLOAD;
	
	ProFileName = new String(profileName);
	
	thread = new Thread(this);
	status = BUSY;
	thread.start();
    }

    /**
     * Keeps the caller's array itself, not a copy, so it should stay unchanged until the worker
     * finishes; a null array makes the worker fail when it reads the length.
     */
    public void download(byte[] data)
    {
	if (status == BUSY)
	{
	    closeDialog(null);
	    return;
	}
	operation = DOWNLOAD;
	
	DownloadBuffer = data;
	
	thread = new Thread(this);
	status = BUSY;
	thread.start();
    }

    /**
     * Same pattern for a firmware image, which the CODEUPDATE branch reads and then clears.
     */
    public void codeUpdateFirmware(byte[] data)
    {
	if (status == BUSY)
	{
	    closeDialog(null);
	    return;
	}
	operation = CODEUPDATE;
	
	UpdateCode = data;
	
	thread = new Thread(this);
	status = BUSY;
	thread.start();
    }

    /**
     * BUSY, DONE, or UnDef (Integer.MIN_VALUE) before any request.
     */
    public int  getStatus()
    {
	return status;
    }

    /**
     * Sleeps for the given milliseconds; an interrupt is swallowed, so it only cuts the pause
     * short and the worker carries on.
     */
    private void delay(int time)
    {
	try {Thread.sleep(time);} catch( Exception exep) {}
    }
}
