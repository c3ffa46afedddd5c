/*
 * Switches between two Swing actions every 1.5 seconds while running. The first tick after start
 * runs the secondary action, the next runs the primary, and so on. Stopping by default runs the
 * primary action once more, so the cycle ends on the primary side. Each action receives a null
 * event, and an unset action is skipped although its turn still passes.
 */
package com.branolio.common.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.Timer;

public class AlternatingActionTimer
{
	private Timer timer;

	private boolean showingSecond;

	private Action primaryAction;
	private Action secondaryAction;

	private boolean running = false;
	
	public AlternatingActionTimer()
	{
		showingSecond = false;
        timer = new Timer(1500, new ActionListener()
		{			
			@Override
			public void actionPerformed(ActionEvent event)
			{
				if (showingSecond)
				{
					if (primaryAction != null)
						primaryAction.actionPerformed(null);
				}
				else
				{
					if (secondaryAction != null)
						secondaryAction.actionPerformed(null);
				}
				showingSecond = !showingSecond;
			}
		});
	}

	public void start()
	{
		if (isRunning())
		{
			return;
		}
		running = true;
		// Resetting the phase makes every run begin with the secondary action, even when the
		// previous run stopped after an odd number of ticks.
		showingSecond = false;
		updateTimer();
	}

	public void stop()
	{
		stopAndFire(true);
	}

	public void stopAndFire(boolean fire)
	{
		if (!isRunning())
		{
			return;
		}
		running = false;
		updateTimer();
		// With fire false the timer just halts, leaving whichever action ran last in effect.
		if (fire)
		{
			if (primaryAction != null)
			{
				primaryAction.actionPerformed(null);
			}
		}
	}
	
	public boolean isRunning()
	{
		return running;
	}

	private void updateTimer()
	{
		if (running)
		{
			timer.start();
		}
		else
		{
			timer.stop();
		}
	}

	public void setPrimaryAction(Action primaryAction)
	{
		this.primaryAction = primaryAction;
	}
	
	public void setSecondaryAction(Action secondaryAction)
	{
		this.secondaryAction = secondaryAction;
	}
}
