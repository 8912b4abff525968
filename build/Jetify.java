import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Rewrites the AARs that are served only under androidx names (mediarouter, play-services-cast)
 * back to the android.support names of the support library 28.0.0 that the app is built on.
 * Usage: java Jetify.java AARS_DIR; reads AARS_DIR/compile, writes AARS_DIR/jetified.
 */
public class Jetify {
	public static void main(String[] args) {
		File compile = new File(args[0], "compile");
		File out = new File(args[0], "jetified");
		out.mkdirs();
		Set<FileMapping> mappings = new HashSet<>();
		File[] aars = compile.listFiles();
		if (aars == null)
			return;
		for (File aar : aars) {
			String name = aar.getName();
			if (!name.startsWith("androidx.") && !name.startsWith("com.google.android.gms."))
				continue;
			File target = new File(out, name);
			if (!target.exists() || target.lastModified() < aar.lastModified())
				mappings.add(new FileMapping(aar, target));
		}
		if (mappings.isEmpty())
			return;
		Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
				true, false, true, false, true, null);
		processor.transform2(mappings, true, false);
	}
}
