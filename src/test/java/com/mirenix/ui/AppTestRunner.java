/*
 * Adjusts Robolectric's class loading and per-test state for the app's tests.
 * createClassLoaderConfig adds a single package exclusion to the default instrumentation rules.
 * beforeTest clears the EventBus default instance inside each test's sandbox before the usual
 * setup runs.
 */
package com.mirenix.ui;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.util.ReflectionHelpers;

/**
 * RobolectricTestRunner that leaves org.apache.http.* to the normal class path. android-all 15 holds
 * 15 classes of that package (conn.ssl.SSLSocketFactory, params.HttpConnectionParams, ...) and by
 * default Robolectric loads those from android-all, mixing them with httpclient 4.3.6's own classes.
 * With this runner all of org.apache.http comes from httpclient/httpcore/httpmime, which the pom
 * lists before android-all.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Starts from the default configuration so all of its rules stay, and adds only this
        // prefix; the trailing dot covers the package and all its subpackages.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .build();
    }

    /**
     * Each test runs the app as a fresh process, as Android would: the process-wide default EventBus,
     * which VolleyApp configures before anything registers on it, starts anew.
     */
    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        // bootstrappedClass gives the sandbox's own copy of EventBus, so the static is cleared in
        // the class the app code sees. With it null, EventBus.getDefault() builds a new bus.
        ReflectionHelpers.setStaticField(sandbox.bootstrappedClass(de.greenrobot.event.EventBus.class), "defaultInstance", null);
        // The clearing comes first, so the setup that super runs never finds a bus left by an
        // earlier test.
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
