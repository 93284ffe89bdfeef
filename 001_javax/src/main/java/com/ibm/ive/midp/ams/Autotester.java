package com.ibm.ive.midp.ams;

import com.ibm.ive.midp.MidpMsg;
import com.ibm.ive.midp.ams.ui.MidletList;

/**
 * Testing automaton.
 */
public class Autotester {
	
	/**
	 * Midlet catalog.
	 */
	protected MidletCatalog fCatalog;
	
	/**
	 * AMS configuration.
	 */
	protected LaunchConfiguration fConfiguartion;
	
	/**
	 * VM driver arguments.
	 */
	protected String fDebugArgs;
	
	
	/**
	 * Creates new automaton.
	 * 
	 * @param catalog Midlet catalog.
	 * @param configuration AMS configuration.
	 * @param debugArgs VM driver arguments.
	 */
	public Autotester( MidletCatalog catalog, LaunchConfiguration configuration, String debugArgs ) {
		fCatalog = catalog;
		fConfiguartion = configuration;
		fDebugArgs = debugArgs;
	}
	
	
	/**
	 * Removes all midlets from catalog.
	 */
    private void removeAllSuites () {
        if(fCatalog == null) {
            return;
        }
        int max = fCatalog.getMidletCount();
        // From the last, as each uninstall removes its entry. Uninstall failures are logged and
        // the loop carries on with the next index.
        for(int i = max - 1; i >= 0; i--) {
           MidletEntry entry = fCatalog.getMidlet(i);
           if (entry != null) {
               try {
                   fCatalog.uninstallMidlet(entry);
               } catch(AmsException e) {
                   System.err.println(MidpMsg.getString("Autotester.runTests.error.error_removing_midlet"));
                   e.printStackTrace();
               }
           }
        }
    }

	/**
	 * Run test suites.
	 * 
	 * <br>Installs the midlet from given url and launches it.
	 * Retries while the server is busy.
	 * 
	 *  @param url Test suites address.
	 */
	public void runTests( String url ) {
		
		boolean done = false;
		MidletEntry entry;
		boolean firstTime = true;		
		// Repeats until one install succeeds or fails with a status other than 11.
		while( !done ) {
			DummyStatus status = new DummyStatus();
			// The catalog is emptied before every attempt, so the launched suite is the only one
			// installed.
			removeAllSuites();
			InstallProcess process = new InstallProcess( url, 24, status, fCatalog );
			process.run();
			entry = status.getInstallMidlet();
			if( entry != null ) {
				firstTime = false;
				MidletList.launchPrc( entry.getName() );
				done = true;
			} else {
				AmsException e = status.getFailureReason();
				switch( e.getStatus() ) {
				// FileDownloader reports HTTP_UNAVAILABLE as status 11. The loop waits 100 ms and
				// retries with no limit on attempts.
				case 11: // server busy
					System.out.println( MidpMsg.getString("Autotester.runTests.error.server_busy") );
					try { Thread.sleep( 100 ); } catch( InterruptedException ie ) {}
					break;
					
				default:
					System.out.println( MidpMsg.getString("Autotester.runTests.error.error_downloading_midlet") );
					e.printStackTrace();
					done = true;
					break;
				}
			}
		}
		
		
	}	
}
