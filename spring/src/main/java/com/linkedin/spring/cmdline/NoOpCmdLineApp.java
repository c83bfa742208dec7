/*
 * Do-nothing application: doRun returns the success code at once, and doAbort does nothing.
 */
package com.linkedin.spring.cmdline;

public class NoOpCmdLineApp implements CmdLineApp
{
	@Override
	public int doRun() throws Exception
	{
		return CmdLineApp.NO_ERROR_EXIT_CODE;
	}

	@Override
	public void doAbort()
	{
		// Empty
	}
}
