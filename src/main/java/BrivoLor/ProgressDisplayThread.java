package BrivoLor;

import javax.swing.JProgressBar;

//=====Shows the progress of a transfer on the bar; ends when the transfer ends====
public class ProgressDisplayThread extends Thread
{
	private PrankSystem  system = null;
	private JProgressBar jpb = null;

	public ProgressDisplayThread(PrankConfigMain main, PrankSystem system, JProgressBar jpb)
	{
		this.system = system;
		this.jpb = jpb;
	}

	@Override
	public void run()
	{
		// The transfer starts just after this thread, so the first look comes a little later.
		do
		{
			try {sleep(100);} catch (InterruptedException e) {return;}
			// The bar runs from 20, where the dialog leaves it, to 100.
			if (system.isBusy())
				jpb.setValue(20 + system.getProgress() * 80 / 100);
		}
		while (system.isBusy());
	}
}
