package com.linkedin.spring.testhelpers;

import java.util.Collections;

import org.springframework.beans.factory.BeanFactory;
import org.xeril.log.Log;

/**
 * This is a helper class to simplify spring testing.
 */
public class SpringTestHelper 
{
	private static final Log LOG = Log.getLog(SpringTestHelper.class.getName());

	protected BeanFactory _beanFactory;

	/**
	 * Constructs the test helper
	 * @param testName module name   
	 * @param testClass test class
	 */
	public SpringTestHelper(String testName, Class testClass) 
	{
		BaseTestUtil baseTestUtil = new BaseTestUtil();
		baseTestUtil.setTestClass(testClass);
		// Startup failures are logged and rethrown, so the helper is never left without a bean
		// factory.
		try 
		{
			// Beyond what the test class's static methods supply, nothing is injected.
			baseTestUtil.createApplicationContext(testName, Collections.emptyMap(), Collections.emptyMap());
			_beanFactory = baseTestUtil.getApplicationContext();
		} 
		catch (Exception e) 
		{
			LOG.error(e);
			throw new RuntimeException(e);
		}
	}
	
	/**
	* Returns an injectable public service of the given type and name which
	* was loaded during setup in the context of the current test.
	* <p>
	* Be advised that while this method allows tests to easily consume services
	* offered by many components, beware of the following impacts on the
	* fine-grained nature of Spring-based component frameworks:
	* <ul>
	* <li>it's harder for logic to combine many services together
	* <li>service-oriented declared configurations are weakened
	* </ul>
	* Prefer typical JavaBean injection instead.
	* 
	* @param beanClass the type of the service
	* @param beanName the public name of the service
	*/
	public <T> T getBean(Class<T> beanClass, String beanName)
	{
		return SpringHelper.getBean(_beanFactory, beanClass, beanName);
	}
}
