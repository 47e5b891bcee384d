package com.dordavo.octane;

import java.lang.reflect.Method;
import java.util.LinkedList;

/* Periodically invokes the registered methods on a background thread
 * until the worker is stopped.
 */
public class BackgroundWorker extends Thread
{
	private int intervalMs;
	private volatile boolean stopped;
	private LinkedList<Method> methods = new LinkedList<Method>();

	/**
	 * Sleeps before each pass, so the first call comes one interval after start. An exception from
	 * one method is printed and the rest still run.
	 */
	public void run()
	{
		try
		{
			LinkedList<Method> list = methods;
			while (!stopped)
			{
				Thread.sleep(intervalMs);

				for (Method m : list)
				{
					try
					{
						// Invokes each method on this worker with a single null argument.
						m.invoke(this, (Object) null);
					}
					catch (Exception exc)
					{
						exc.printStackTrace();
					}
				}
			}
		}
		catch (InterruptedException exc)
		{
			System.out.println(exc.getMessage());
		}
	}

}
