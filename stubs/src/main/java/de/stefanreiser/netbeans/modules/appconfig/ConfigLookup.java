// Stand-in written for this project: replaces the maker's appconfig module, which is not in this
// repository. Only the members that the project uses; the settings are Java system properties.
package de.stefanreiser.netbeans.modules.appconfig;

import de.stefanreiser.appconfig.Directory;

import java.io.File;

/**
 * Application settings, each read from a system property when asked for:
 * <ul>
 * <li>appconfig.gnuplot: the gnuplot program, default "gnuplot" (looked up on the PATH);</li>
 * <li>appconfig.dir.temp and appconfig.dir.gnuplot_environment: the folders of
 * {@link Directory}, default the JVM's temp folder;</li>
 * <li>appconfig.freemarker.templates: the FreeMarker template folder, unset by default.</li>
 * </ul>
 */
public class ConfigLookup {

    private static final ConfigLookup DEFAULT = new ConfigLookup();

    public static ConfigLookup getDefault() {
        return DEFAULT;
    }

    public String getGnuplotBinary() {
        return System.getProperty("appconfig.gnuplot", "gnuplot");
    }

    public File getDirectory(Directory directory) {
        return new File(System.getProperty("appconfig.dir." + directory.name(), System.getProperty("java.io.tmpdir")));
    }

    public String getFreemarkerTemplateDirectory() {
        return System.getProperty("appconfig.freemarker.templates");
    }
}
