/*
 * Lazily builds one shared FreeMarker Configuration with logging off, US locale and rethrown
 * template errors, then on every call re-reads the template directory from the application config
 * and points the configuration at it, so callers always load templates from the current setting.
 */
package de.mideno.isbs.netbeans.modules.freemarker;

import de.stefanreiser.netbeans.modules.appconfig.ConfigLookup;

import freemarker.log.Logger;
import freemarker.template.Configuration;
import freemarker.template.TemplateExceptionHandler;
import freemarker.template.Version;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class FreemarkerConfigProvider
{
    private static Configuration configuration_ = null;
    
    public static Configuration getConfigurationSingleton() throws IOException
    {
        if (configuration_ == null)
        {
            try {
                // Selected before the Configuration is built so FreeMarker logs nothing; a
                // ClassNotFoundException is ignored.
                Logger.selectLoggerLibrary(Logger.LIBRARY_NONE);
            } catch (ClassNotFoundException e) {}

            configuration_ = new Configuration(new Version(2,3,29));    // Create default configuration

            configuration_.setLocale(Locale.US);
            configuration_.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);
        }

        // Update template loading each time in case the configured directory has changed
        File dir = getDirectoryForTemplateLoading();
        if (dir == null) {
            // The configuration stays built, so a later call succeeds once a directory is set.
            throw new IOException("FreeMarker template directory has not been set.");
        }
        configuration_.setDirectoryForTemplateLoading(dir);

        return configuration_;
    }

    public static File getDirectoryForTemplateLoading()
    {
        String dirString = ConfigLookup.getDefault().getFreemarkerTemplateDirectory();
        
        // Null when no directory is configured.
        return dirString == null ? null : new File(dirString);
    }
}
