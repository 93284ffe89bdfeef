package com.ibm.oti.vm;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.oti.midlet.help.MidletLoader;

import org.junit.Test;

/**
 * The device stand-in's binding of natives, as the runtime meets it.
 */
public class NativeBindingTest {
	@Test
	public void boundNativeRuns() {
		assertTrue(VM.useNatives());
	}

	@Test(expected = NoSuchMethodError.class)
	public void nativeWithoutBodyFailsLoudly() {
		VM.getClassPathEntryType(null, 0);
	}

	@Test
	public void privilegedCallFromOutsideTheRuntimeIsRefused() {
		try {
			MidletLoader.getMetadataClass(null, "AMS");
			fail();
		} catch (SecurityException e) {
		}
	}
}
