// Stand-in for the TV box: switches the app on in Robolectric and reads one remote command a line
// from standard input (see the README), printing what shows after each.
package stubs.device;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TvBox {

    @Test
    public void run() throws Exception {
        Remote remote = new Remote(System.getProperty("api", "127.0.0.1:8180"));
        remote.powerOn();
        remote.print("start");
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                remote.command(line);
                remote.print(line);
            }
        }
        remote.powerOff();
    }
}
