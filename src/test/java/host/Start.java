package host;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;

import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): MainApp and the launcher activity under Robolectric, driven by the
 * steps in -Dsteps ("click id; type id text; back; wait 3; open action k=v; broadcast action k=v;
 * sms from text"), printing the screen after each step and writing a PNG at the end (-Dpng).
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        java.util.TimeZone.setDefault(null);
        Host host = Host.launch();
        System.out.println("== start");
        System.out.print(host.describe());
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            if (step.trim().isEmpty()) {
                continue;
            }
            System.out.println("== " + step.trim());
            host.run(step);
            System.out.print(host.describe());
        }
        File png = host.screenshot(new File(System.getProperty("png", "target/screen.png")));
        System.out.println("== screen: " + png.getAbsolutePath());
    }
}
