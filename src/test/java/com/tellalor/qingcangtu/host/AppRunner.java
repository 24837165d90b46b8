/*
 * Robolectric runner that gives each test method its own instrumenting class loader, so static
 * fields such as JPAPP's login state start fresh. Classes in the dealsite package stay outside
 * that loader, so one backend instance serves the whole run.
 */
package com.tellalor.qingcangtu.host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Host setting: every test runs the app in a fresh sandbox, as every start of an app gets a fresh
 * process on a device, so no static state of one run leaks into the next. The backend stand-in
 * stays outside, one server for the whole run.
 */
public class AppRunner extends RobolectricTestRunner {
    private static int process;

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("process." + process++).doNotAcquirePackage("dealsite").build();
    }
}
