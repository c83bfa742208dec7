/*
 * Checks that SpringFilterConfigFilter delegates to a SpringFilter bean. The inner filters of that
 * bean run only once per request, even when the same request passes through the filter again. The
 * attribute they set must be gone once the outer call returns.
 */
package com.linkedin.spring.servlet;

import static org.junit.Assert.*;

import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.junit.Test;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class SpringFilterTest
{
    @Test
    public void springFilterRunsItsFiltersOncePerRequest() throws Exception
    {
        WebAppFixture app = new WebAppFixture("\"props\"");
        try
        {
            // filter: a SpringFilter bean; its filters: a BeanToRequestAttributeFilter setting
            // "visitor" to the probe bean
            MockFilterConfig config = new MockFilterConfig(app.context, "spring");
            // Both parameters are "lin:" references into the root context: the filter bean and the
            // list of filters it runs.
            config.addInitParameter("filter", "lin:springFilter");
            config.addInitParameter("filters", "lin:requestFilters");
            final SpringFilterConfigFilter filter = new SpringFilterConfigFilter();
            filter.init(config);

            final Object probe = app.root().getBean("probe");
            // Slots written inside the anonymous chain, because locals captured there must be
            // final. Index 0 holds the value before the nested pass and index 1 the value after
            // it.
            final Object[] seen = new Object[2];
            MockHttpServletRequest request = new MockHttpServletRequest(app.context);
            filter.doFilter(request, new MockHttpServletResponse(), new FilterChain()
            {
                public void doFilter(ServletRequest req, ServletResponse resp)
                {
                    try
                    {
                        seen[0] = req.getAttribute("visitor");
                        // passing the same request through the filter again (a forward, say)
                        // does not run the inner filters a second time
                        filter.doFilter(req, resp, new FilterChain()
                        {
                            public void doFilter(ServletRequest r, ServletResponse s)
                            {
                            }
                        });
                        // Still the probe after the nested pass, so that pass neither reran the
                        // filters nor cleared the attribute they set.
                        seen[1] = req.getAttribute("visitor");
                    }
                    catch (Exception e)
                    {
                        // The chain's doFilter here declares no checked exceptions, so any failure
                        // is rethrown unchecked to fail the test.
                        throw new RuntimeException(e);
                    }
                }
            });
            assertSame(probe, seen[0]);
            assertSame(probe, seen[1]);
            // After the outer pass ends, the attribute is gone from the request.
            assertNull(request.getAttribute("visitor"));
        }
        finally
        {
            app.close();
        }
    }
}
