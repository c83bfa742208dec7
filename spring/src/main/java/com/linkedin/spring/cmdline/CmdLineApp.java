/*
 * Contract for a command-line application whose doRun result becomes the process exit code.
 */
package com.linkedin.spring.cmdline;

public interface CmdLineApp
{
	public static final int NO_ERROR_EXIT_CODE = 0;
	public static final int CMD_LINE_ERROR_EXIT_CODE = 1;
	public static final int EXCEPTION_EXIT_CODE = 2;

	int doRun() throws Exception;
	void doAbort() throws Exception;
}
