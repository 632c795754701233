package host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, with two things a phone has: each test starts the app in a fresh process (its own
 * sandbox, so no singleton outlives a run), and the app's own classes read the phone's clock, which
 * `wait` moves on. Tests run in a time zone where it is now 10 o'clock, so what they show does not
 * hang on the hour they run at (night mode, rating), whether the app reads the hour through the
 * phone's clock or through the JDK's dates; the start (Start) keeps the machine's zone.
 */
public class HostRunner extends RobolectricTestRunner {

    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(
                String.format("GMT%+03d:00", 10 - (int) (System.currentTimeMillis() / 3600000L % 24))));
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .addInstrumentedPackage("com.iflytek")
                .addInstrumentedPackage("unnamed")
                .addInstrumentedPackage("process." + method.getDeclaringClass().getName() + "." + method.getName())
                .build();
    }
}
