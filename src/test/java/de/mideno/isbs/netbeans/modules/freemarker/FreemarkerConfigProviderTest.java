/*
 * Checks that the FreeMarker configuration singleton loads templates from the folder named by the
 * system property appconfig.freemarker.templates, and renders them with a map as the data model.
 */
package de.mideno.isbs.netbeans.modules.freemarker;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FreemarkerConfigProviderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void rendersATemplateOfTheConfiguredFolder() throws Exception {
        File dir = tmp.newFolder("templates");
        Files.writeString(new File(dir, "gruss.ftl").toPath(), "Hallo ${name}, ${wert}!");
        // The property is set before the singleton is first fetched in this test.
        System.setProperty("appconfig.freemarker.templates", dir.getPath());
        StringWriter out = new StringWriter();
        FreemarkerConfigProvider.getConfigurationSingleton().getTemplate("gruss.ftl").process(Map.of("name", "Welt", "wert", 1234.5), out);
        // The expected text pins the number format: 1234.5 renders as "1,234.5", with a grouping
        // comma and a decimal point.
        assertEquals("Hallo Welt, 1,234.5!", out.toString());
    }
}
