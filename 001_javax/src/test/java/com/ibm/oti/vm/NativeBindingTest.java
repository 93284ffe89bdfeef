package com.ibm.oti.vm;

import static org.junit.Assert.fail;

import com.ibm.oti.midlet.help.MidletLoader;

import org.junit.Test;

/**
 * The runtime's privileged calls, refused to a caller outside it.
 */
public class NativeBindingTest {
	@Test
	public void privilegedCallFromOutsideTheRuntimeIsRefused() {
		try {
			MidletLoader.getMetadataClass(null, "AMS");
			fail();
		} catch (SecurityException e) {
		}
	}
}
