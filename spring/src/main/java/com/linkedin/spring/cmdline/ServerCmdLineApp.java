package com.linkedin.spring.cmdline;

import com.linkedin.spring.log.LiSpringLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.xeril.log.Log;
import org.xeril.util.Shutdownable;
import org.xeril.util.ShutdownableInvoker;
import org.xeril.util.Startable;
import org.xeril.util.TimeOutException;
import org.xeril.util.Utils;

/**
 * Starts the registered Startables, then blocks in doRun until shutdown() is called.
 * waitForShutdown lets other threads wait for doRun to finish.
 */
public class ServerCmdLineApp implements CmdLineApp, Shutdownable, Startable
{
	public static final String MODULE = ServerCmdLineApp.class.getName();
	public static final Log log = LiSpringLog.getLog(MODULE);

	private final Lock _lock = new ReentrantLock();
	
	private boolean _shutdown = false;
	private final Condition _shutdownCnd = _lock.newCondition();
	
	/**
	 * Starts true, so waitForShutdown returns at once if doRun never ran.
	 */
	private boolean _shutdownCompleted = true;
	private final Condition _shutdownCompletedCnd = _lock.newCondition();

	private final List<Startable> _startables;

	public ServerCmdLineApp()
	{
		this(new ArrayList<Startable>());
	}

	public ServerCmdLineApp(List<Startable> startables)
	{
		// Keeps the caller's list itself, so later additions are started by start(). A default
		// Config supplies Collections.emptyList(), which rejects registerStartable.
		_startables = startables;
	}

	/**
	 * Register an additional <code>Startable</code> to be started
	 *
	 * @param startable the <code>Startable</code> to register
	 */
	public void registerStartable(Startable startable)
	{
		_startables.add(startable);
	}

	/**
	 * Start all registered <code>Startable</code>s. A <code>ShutdownableInvoker</code> is handed this instance before
	 * it is started.
	 *
	 * @throws Exception if an error occurs
	 */
	public void start() throws Exception
	{
		if (_startables.size() > 0)
		{
			log.info("Starting startables...");

			for (Startable startable : _startables)
			{
				// Handle ShutdownableInvoker
				if (startable instanceof ShutdownableInvoker)
				{
					ShutdownableInvoker shutdownableInvoker = (ShutdownableInvoker) startable;

					log.info("Registering to shutdownable invoker " + Utils.identityString(startable));

					// Handed this instance before it is started, so it can call shutdown().
					shutdownableInvoker.handleShutdownable(this);
				}

				// Start the Startable
				log.info("Starting " + Utils.identityString(startable));

				startable.start();
			}
		}
	}

	/**
	 * The normal implementation of the doRun() method of a CmdLineApp, which is used to start and run a server. Start
	 * all registered startables, then block until shutdown() is called.
	 *
	 * @return <code>CmdLineApp.NO_ERROR_EXIT_CODE</code> to indicate that the application did not terminate abnormally
	 * @throws Exception in case of error
	 */
	public int doRun() throws Exception
	{
		// Cleared here and set again in the finally block, even when start() throws, so waiters in
		// waitForShutdown are always released.
		_shutdownCompleted = false;

		try
		{
			// Start
			start();

			// Run until shutdown() is called
			log.info("Running...");

			_lock.lock();
			try
			{
				while (!_shutdown)
				{
					_shutdownCnd.await();
				}
			} finally
			{
				_lock.unlock();
			}
		}
		finally
		{
			_lock.lock();
			try
			{
				_shutdownCompleted = true;
				_shutdownCompletedCnd.signalAll();

				log.info("End Running...");
			}
			finally
			{
				_lock.unlock();
			}

		}

		return CmdLineApp.NO_ERROR_EXIT_CODE;
	}

	/**
	 * The normal implementation of the doAbort() method of a CmdLineApp. Log a basic message.
	 */
	public void doAbort() throws Exception
	{
		log.info("Aborted");
	}

	public void shutdown()
	{
		_lock.lock();
		try
		{
			if (_shutdown)
			{
				return;
			}
			_shutdown = true;
			// Only doRun waits on this condition, so one signal is enough. Repeated calls return
			// early.
			_shutdownCnd.signal();
		}
		finally
		{
			_lock.unlock();
		}
	}

	public synchronized void waitForShutdown() throws InterruptedException, IllegalStateException
	{
		_lock.lock();
		try
		{
			// shutdown() must have been called first; otherwise this throws.
			if (!_shutdown)
			{
				throw new IllegalArgumentException("call shutdown first");
			}

			while (!_shutdownCompleted)
			{
				_shutdownCompletedCnd.await();
			}
		}
		finally
		{
			_lock.unlock();
		}
	}

	public synchronized void waitForShutdown(long timeout)
				throws InterruptedException, IllegalStateException, TimeOutException
	{
		_lock.lock();
		try
		{
			if (!_shutdown)
			{
				throw new IllegalArgumentException("call shutdown first");
			}
			// The deadline is absolute, so wake-ups do not extend the wait: a timeout of 500 at
			// time 1000 gives endTime 1500.
			final long endTime = System.currentTimeMillis() + timeout;

			while (!_shutdownCompleted)
			{
				Utils.await(_shutdownCompletedCnd, endTime);
			}
		}
		finally
		{
			_lock.unlock();
		}
	}

	public static class Config
	{
		private List<Startable> _startables;

		public Config()
		{
			_startables = Collections.emptyList();
		}

		public List<Startable> getStartables()
		{
			return _startables;
		}

		public void setStartables(List<Startable> startables)
		{
			_startables = startables;
		}
	}

	public ServerCmdLineApp(Config config)
	{
		this(config.getStartables());
	}
}
