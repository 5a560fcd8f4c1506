/*
 * Checks ProcessExecution against real shell commands: exec starts a process with extra
 * environment variables in a given working folder, and exec_and_wait either returns or raises
 * NonZeroExitCodeException. Both tests need sh and true on the PATH.
 */
package de.mideno.isbs.reiser.ipc;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProcessExecutionTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void runsWithEnvironmentAndWorkingFolder() throws Exception {
        File dir = tmp.getRoot();
        // The shell expands GRUSS, so the text arrives only if the map reaches the child's
        // environment, and the relative out.txt lands in dir only if dir is the working folder.
        Process p = ProcessExecution.exec(new String[]{"sh", "-c", "echo \"$GRUSS\" > out.txt"}, Map.of("GRUSS", "hallo"), dir);
        assertEquals(0, p.waitFor());
        assertEquals("hallo\n", Files.readString(new File(dir, "out.txt").toPath()));
    }

    /** A zero exit code returns, any other raises NonZeroExitCodeException with that code. */
    @Test
    public void exitCodes() throws Exception {
        ProcessExecution.exec_and_wait(new String[]{"true"});
        ProcessExecution.NonZeroExitCodeException ex = assertThrows(ProcessExecution.NonZeroExitCodeException.class,
                () -> ProcessExecution.exec_and_wait(new String[]{"sh", "-c", "exit 3"}));
        assertEquals(3, ex.exitValue);
    }
}
