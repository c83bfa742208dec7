package com.linkedin.spring.cmdline;

import com.linkedin.configuration.data.ConfigurationData;
import com.linkedin.spring.core.ComponentApplicationContext;
import com.linkedin.spring.core.PropertiesLoader;
import com.linkedin.spring.log.LiSpringLog;
import com.linkedin.spring.util.Utils;
import com.linkedin.spring.util.tree.EmptyTree;
import com.linkedin.spring.util.tree.SimpleTree;
import com.linkedin.spring.util.tree.TreeChain;
import com.linkedin.spring.util.tree.TreeNode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.xeril.log.Log;
import org.xeril.util.data.DataAccessor;
import org.xeril.util.data.MissingDataException;
import org.xeril.util.data.SystemPropertiesDataAccessor;
import org.xeril.util.io.resource.FileResource;
import org.xeril.util.io.resource.Resource;
import org.xeril.util.io.resource.ResourceLoaderImpl;
import org.xeril.util.io.resource.ResourceManager;
import org.xeril.util.io.resource.ResourceManagerImpl;

/**
 * Boots a Spring context from command-line arguments, runs its "__main__" bean as a CmdLineApp,
 * and closes the context when the process exits.
 */
public class CmdLineAppRunner
{
	public static final String MODULE = CmdLineAppRunner.class.getName();
	public static final Log log = LiSpringLog.getLog(MODULE);

	private final CmdLineApp _cmdLineApp;
	/**
	 * Together these flags make terminate() act only once: at most one doAbort call and one
	 * context close.
	 */
	private boolean _terminated = false;
	private boolean _closedContext = false;
	private final ComponentApplicationContext _appContext;

	/**
	 * Makes a new CmdLineAppRunner using the specified arguments
	 *
	 * @param args the command line arguments
	 */
	@SuppressWarnings("unchecked")
	public CmdLineAppRunner(String[] args) throws Exception
	{
		// Create the application context
		_appContext = createContextFrom(args);

		// Get the main bean
		Object mainBean;

		try
		{
			// A missing "__main__" bean is not an error. The runner falls back to NoOpCmdLineApp,
			// which exits with code 0, and it does the same for a bean of the wrong type.
			mainBean = _appContext.getBean("__main__");
		}
		catch (NoSuchBeanDefinitionException nsbde)
		{
			log.warn("No main bean found... Using NoOpCmdLineApp");

			mainBean = new NoOpCmdLineApp();
		}

		// Check the type of the main bean
		if (mainBean instanceof CmdLineApp)
		{
			_cmdLineApp = (CmdLineApp) mainBean;
		}
		else
		{
			log.warn("Main bean type: " + mainBean.getClass().getName() + "... Using NoOpCmdLineApp");

			_cmdLineApp = new NoOpCmdLineApp();
		}
	}

	/**
	 * Registers a shutdown hook so that the terminate() method is called automatically when a kill signal is received.
	 */
	public void registerAutoTerminate()
	{
		Runtime.getRuntime().addShutdownHook(new Thread()
		{
			public void run()
			{
				CmdLineAppRunner.this.terminate();
			}
		});
	}

	/**
	 * Returns the <code>CmdLineApp</code> that was used to make this instance.
	 *
	 * @return the <code>CmdLineApp</code>
	 */
	public CmdLineApp getCmdLineApp()
	{
		return _cmdLineApp;
	}

	/**
	 * Returns the application context.
	 *
	 * @return the application context
	 */
	public ComponentApplicationContext getAppContext()
	{
		return _appContext;
	}

	/**
	 * Runs the application. The value returned by this method is used as the exit code by the main method.
	 *
	 * @return returned exit code
	 * @throws java.lang.Exception if an exception occurs
	 */
	public int run() throws Exception
	{
		log.info("Initialization complete... running the application " + _cmdLineApp.getClass().getName());

		// Run the application and return the exit code
		int exitCode = _cmdLineApp.doRun();

		// This is set only when doRun returns normally, so the shutdown hook fired by the later
		// System.exit closes the context without calling doAbort. If doRun throws, the flag stays
		// false and the hook still aborts.
		_terminated = true;

		return exitCode;
	}

	/**
	 * Terminates the application. If not already terminated, the doAbort method is invoked on the main CmdLineApp bean.
	 * This method is invoked automatically by a shutdown hook (registered by registerAutoTerminate), or manually by
	 * the application.
	 */
	public void terminate()
	{
		try
		{
			if (!_terminated)
			{
				try
				{
					// Set before doAbort so that an abort which fails is not retried on a later
					// call.
					_terminated = true;

					// Abort the application
					log.info("Aborting the application...");

					_cmdLineApp.doAbort();
				} catch (Throwable th)
				{
					log.error("exception while aborting", th);
					// The finally block still closes the context before this propagates, but the
					// completion message below is then not logged.
					throw new RuntimeException(th);
				}
			}
		} finally
		{
			if (!_closedContext)
			{
				_closedContext = true;

				_appContext.close();
			}
		}

		log.info("Shutdown complete... bye bye");
	}

	protected String getUsageMessage()
	{
		return "Usage: CmdLineAppRunner <optional list of -Pfoo=bar properties> <directory or sar file>";
	}

	private ComponentApplicationContext createContextFrom(String[] args) throws Exception
	{
		File rootDir = new File(System.getProperty("user.dir"));

		ResourceManager resourceManager = new ResourceManagerImpl(new File(System.getProperty("java.io.tmpdir")), rootDir,
				new ResourceLoaderImpl(FileResource.createFromRoot(rootDir)));

		// An empty argument list fails with IllegalArgumentException, which main maps to
		// CMD_LINE_ERROR_EXIT_CODE.
		if (args.length < 1)
		{
			throw new IllegalArgumentException("You must provide at least one spring file");
		}

		Map<String, String> metadata;
		try
		{
			// Metadata is read from system properties. A missing required entry is logged and
			// rethrown, so main exits with EXCEPTION_EXIT_CODE.
			metadata = Utils.getAppMetadata(new SystemPropertiesDataAccessor());
		}
		catch (MissingDataException e)
		{
			log.error("Missing required metadata during application boot. Exiting.");
			log.error(e.getMessage());
			throw e;
		}

		log.info("Application Metadata");
		for (Map.Entry<String, String> entry : metadata.entrySet())
		{
			log.info(entry.getKey() + ": " + entry.getValue());
		}

		// Parse args
		List<String> locations = new ArrayList<String>();

		// Each of these three passes reads the whole argument list. parseArgs skips -O and -2
		// arguments so they are not taken as locations.
		TreeNode<DataAccessor> injectedProperties = getInjectedProperties(args, resourceManager);
		List<ConfigurationData> configurationData = parseArgs(metadata, args, resourceManager, locations);
		TreeNode<DataAccessor> cfg2Properties = getCfg2Properties(metadata, args, resourceManager);

		// Nest the CFG2 properties under the application name
		SortedMap<String, TreeNode<DataAccessor>> map = new TreeMap<String, TreeNode<DataAccessor>>();
		// The CFG2 properties end up one level down, under the key held in metadata
		// "com.linkedin.app.name".
		map.put(metadata.get("com.linkedin.app.name"), cfg2Properties);
		
		cfg2Properties = new SimpleTree<DataAccessor>(null, map);

		return ComponentApplicationContext.create(metadata, resourceManager, configurationData, injectedProperties,
				cfg2Properties, EmptyTree.INSTANCE, locations.toArray(new String[locations.size()]));
	}

	private TreeNode<DataAccessor> getInjectedProperties(String[] args, ResourceManager resourceManager)
			throws IllegalArgumentException, IOException
	{
		TreeNode<DataAccessor> injectedProperties = EmptyTree.getInstance();
		for (String arg : args)
		{
			// -O paths are used as given, without the token expansion applied to -G and -2 paths.
			// A missing file is logged and skipped; any other I/O error propagates.
			if (arg.startsWith("-O"))
			{
				// Override properties
				Resource overridePropertiesResource =
						resourceManager.getResource(arg.substring(2));
				log.info("Loading override properties file " + overridePropertiesResource.toURI());

				try
				{
					// Each later -O file becomes the head of the chain, in front of the files
					// loaded before it.
					injectedProperties = TreeChain.createChain(
							PropertiesLoader.loadPropertiesToTree(overridePropertiesResource),
							injectedProperties);
					log.info("Override properties file " + overridePropertiesResource + " [loaded]");
				} catch (FileNotFoundException fnfe)
				{
					log.info("Override properties file " + overridePropertiesResource + " not found... [skipped]");
				}
			}
		}
		return injectedProperties;
	}

	/**
	 * Parses command line arguments
	 */
	@SuppressWarnings("unchecked")
	private List<ConfigurationData> parseArgs(Map<String, String> metadata, String[] args,
	                                          ResourceManager resourceManager, List<String> locations) throws IOException
	{
		List<ConfigurationData> configurationData = new ArrayList<ConfigurationData>();
		Map<String, Object> properties = new HashMap<String, Object>();
		for (String arg : args)
		{
			if (arg.startsWith("-P"))
			{
				// Property definition
				int eqIndex = arg.indexOf('=');
				// A -P argument must contain '=', else it is a command-line error. The key is the
				// text between -P and the first '=', and the value is everything after it: -Pa=b=c
				// gives key "a" and value "b=c". A repeated key keeps its last value.
				if (eqIndex == -1)
				{
					throw new IllegalArgumentException("Property argument " + arg + " must read -Pkey=value");
				}
				String key = arg.substring(2, eqIndex);
				String value = arg.substring(eqIndex + 1);
				properties.put(key, value);

				if (log.isDebugEnabled())
				{
					log.debug("override property key=" + key + ",value=" + value);
				}
			} else if (arg.startsWith("-G"))
			{
				// Global properties file
				String path = Utils.expandTokens(arg.substring(2), metadata);
				Resource globalPropertiesResource =
						resourceManager.getResource(path);
				log.info("Loading global properties file " + globalPropertiesResource.toURI());

				try
				{
					Map<String, Object> map =
							PropertiesLoader.loadPropertiesToMap(globalPropertiesResource);
					configurationData.add(new ConfigurationData("-G parameter", map));
					log.info("Global properties file " + globalPropertiesResource + " [loaded]");
				} catch (FileNotFoundException fnfe)
				{
					log.info("Global properties file " + globalPropertiesResource + " not found... [skipped]");
				}
			}
			else if (arg.startsWith("-O") || arg.startsWith("-2"))
			{
				// ignore those -O and -2 options
			}
			else
			{
				// Any argument without a recognised prefix, including the spring files, is a
				// context location, and locations keep their command-line order.
				locations.add(arg);
			}
		}
		// The last -G file comes first, then the single -P entry is put in front of all of them:
		// -Ga -Gb -Px=1 yields [-P, b, a].
		Collections.reverse(configurationData);

		if (properties.size() > 0)
		{
			configurationData.add(0, new ConfigurationData("-P parameters", properties));
		}
		return configurationData;
	}

	private TreeNode<DataAccessor> getCfg2Properties(Map<String, String> metadata, String[] args,
	                                                 ResourceManager resourceManager) throws IOException
	{
		TreeNode<DataAccessor> cfg2Properties = EmptyTree.getInstance();
		for (String arg : args)
		{
			if (arg.startsWith("-2"))
			{
				// <propertyfile> option
				String path = arg.substring(2);
				path = Utils.expandTokens(path, metadata);
				Resource resource =
						resourceManager.getResource(path);
				log.info("Loading CFG2 file " + resource.toURI());
				try
				{
					// Same ordering as -O: each later CFG2 file heads the chain.
					cfg2Properties = TreeChain.createChain(PropertiesLoader.loadPropertiesToTree(resource), cfg2Properties);
					log.info("CFG2 file " + resource + " [loaded]");
				} catch (FileNotFoundException fnfe)
				{
					log.info("CFG2 file " + resource + " not found... [skipped]");
				}
			}
		}
		return cfg2Properties;
	}

	/**
	 * Runs an application launched from the command line. Parses the command line arguments, instantiate the
	 * ApplicationContext, then run the application. The exit code is either NO_ERROR_EXIT_CODE if the execution
	 * completed successfully, CMD_LINE_ERROR_EXIT_CODE if something was wrong in the command line arguments, or
	 * EXCEPTION_EXIT_CODE if the application failed to execute. Once the application has exited,
	 * <code>System.exit()</code> is called with the exit code, which invokes <code>terminate()</code> through the
	 * shutdown hook.
	 *
	 * @param args command line arguments
	 */
	public static void main(String[] args) throws Throwable
	{
		log.info("Using java version: " + System.getProperty("java.version"));

		CmdLineAppRunner cmdLineAppRunner = null;
		try
		{
			log.info("Running cmdLineAppRunner with args: " + CmdLineAppRunner.toString(args));
			// Create the command line application runner
			cmdLineAppRunner = new CmdLineAppRunner(args);
		} catch (IllegalArgumentException exc)
		{
			System.err.println(exc.getMessage());
			if (cmdLineAppRunner != null)
			{
				System.err.println(cmdLineAppRunner.getUsageMessage());
			}
			System.exit(CmdLineApp.CMD_LINE_ERROR_EXIT_CODE);
		} catch (Throwable th)
		{
			th.printStackTrace();
			log.error("Failed to instantiate CmdLineAppRunner", th);
			System.exit(CmdLineApp.EXCEPTION_EXIT_CODE);
		}

		// Register for auto terminate
		cmdLineAppRunner.registerAutoTerminate();


		// Run the application and get the exit code
		try
		{
			int exitCode = cmdLineAppRunner.run();

			// Exit the application with the exit code
			System.exit(exitCode);
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			log.error("Exception while running CmdLineApp", t);
			System.exit(CmdLineApp.EXCEPTION_EXIT_CODE);
		}

	}

	/**
	 * Numbers the arguments from 1 for logging: {"a", "b"} gives "1:= 'a' 2:= 'b' ".
	 */
	private static String toString(String[] args)
	{
		StringBuilder sb = new StringBuilder();
		int i = 0;
		for (String arg : args)
		{
			++i;
			sb.append(Integer.toString(i)).append(":= '").append(arg).append("' ");
		}
		return sb.toString();
	}
}
