package jobsites;

import javax.net.ssl.SSLContext;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the job sites stand-in before the first test of a run, so that the run's first SSL context
 * already trusts its certificate (surefire's listener in pom.xml).
 */
public class JobSitesRunListener extends RunListener {

	@Override
	public void testRunStarted(Description description) throws Exception {
		JobSitesServer.startAndSetProxy(0);
		// The JDK's TLS, which this server speaks, sets itself up now, before Robolectric puts its
		// own security provider first; set up later, it would fail on that provider.
		SSLContext.getDefault().createSSLEngine();
	}
}
