package com.dratelor;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric never loads javax.* in its sandbox, so MicroEmulator's served classes stay outside
 * it too: javax.microedition.* and org.microemu.* then share one DeviceFactory and MIDletBridge.
 * org.microemu.android.* (the stand-in) stays inside, beside the app.
 */
public class ShellTestRunner extends RobolectricTestRunner {

	private static final String[] SERVED = {"org.microemu.app.", "org.microemu.cldc.", "org.microemu.device.",
			"org.microemu.log.", "org.microemu.microedition.", "org.microemu.midp.", "org.microemu.util.",
			"org.microemu.MIDlet", "org.microemu.Micro", "org.microemu.Display", "org.microemu.GameCanvas",
			"org.microemu.RecordStore", "org.microemu.Emulator", "org.microemu.Injected", "nanoxml.", "com.barteo."};

	public ShellTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		InstrumentationConfiguration.Builder builder = new InstrumentationConfiguration.Builder(
				super.createClassLoaderConfig(method));
		for (String prefix : SERVED) {
			builder.doNotAcquirePackage(prefix);
		}
		return builder.build();
	}
}
