import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.util.Set;

/**
 * Build step, run by scripts/android-res.py (java's source launcher, on the Jetifier jars that
 * Maven copied to target/jetifier):
 *
 *   java -cp 'target/jetifier/*' scripts/Jetify.java IN.aar OUT.aar
 *
 * Rewrites an AAR built on the old support library for AndroidX (class references and XML), with
 * Jetifier's default mapping, as the Android build does with android.enableJetifier.
 */
public class Jetify {
    public static void main(String[] args) {
        Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, false, null);
        processor.transform2(Set.of(new FileMapping(new File(args[0]), new File(args[1]))), true, false);
    }
}
