/*
 * Starts external programs through Runtime.exec, optionally merging caller-supplied variables over
 * the current environment and setting a working directory. Every started process gets two
 * background threads that read and discard its standard output and error, so a child that writes a
 * lot does not stall on a full pipe buffer. exec returns the running process at once, while
 * exec_and_wait blocks until it ends and turns a non-zero exit code or an interruption into
 * checked exceptions.
 */
package de.mideno.isbs.reiser.ipc;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class ProcessExecution {

	private static Process exec_(String[] cmdarray, Map<String, String> environment, File workDir) throws IOException {
		// A null envp makes Runtime.exec inherit this JVM's environment; otherwise System.getenv
		// is copied first and caller entries then overwrite equal keys, so passing only PATH still
		// keeps every other inherited variable.
		String[] envp = null;
		if (environment != null) {
			Map<String, String> myEnv = new HashMap();
			myEnv.putAll(System.getenv());
			myEnv.putAll(environment);
			envp = new String[myEnv.keySet().size()];
			int i = 0;
			for (String k : myEnv.keySet()) {
				envp[i++] = k + "=" + myEnv.get(k);
			}
		}
		Process process = Runtime.getRuntime().exec(cmdarray, envp, workDir);
		// Draining starts before the caller sees the process, so no output is buffered unread
		// while the caller decides whether to wait.
		attachOutputConsumers(process);
		return process;
	}

	public static Process exec(String[] cmdarray) throws IOException {
		return exec_(cmdarray, null, null);
	}

	public static Process exec(String[] cmdarray, Map<String, String> environment, File workDir) throws IOException {
		return exec_(cmdarray, environment, workDir);
	}

	public static void exec_and_wait(String[] cmdarray) throws NonZeroExitCodeException, IOException, InterruptedWhileWaitingException {
		exec_and_wait(cmdarray, null, null);
	}

	public static void exec_and_wait(String[] cmdarray, Map<String, String> environment, File workDir) throws NonZeroExitCodeException, IOException, InterruptedWhileWaitingException {
		Process process = exec_(cmdarray, environment, workDir);
		try {
			int exitValue = process.waitFor();
			if (exitValue != 0) {
				throw new NonZeroExitCodeException(exitValue);
			}
		} catch (InterruptedException ex) {
			// The child is destroyed so it does not outlive the abandoned wait, and only the
			// interruption's message is kept in the new exception.
			process.destroy();
			throw new InterruptedWhileWaitingException(ex.getMessage());
		}
	}

	public static class InterruptedWhileWaitingException extends Exception {

		public InterruptedWhileWaitingException(Throwable cause) {
			super(cause);
		}

		public InterruptedWhileWaitingException(String message, Throwable cause) {
			super(message, cause);
		}

		public InterruptedWhileWaitingException(String message) {
			super(message);
		}

		public InterruptedWhileWaitingException() {
		}
	}

	/**
	 * The text is held in its own description field rather than in the Exception message, e.g.
	 * exit value 2 gives description "Process exit code 2".
	 */
	public static class NonZeroExitCodeException extends Exception {

		private static final long serialVersionUID = 1L;
		public final int exitValue;
		public final String description;

		public NonZeroExitCodeException(int exitValue, String description) {
			this.description = description;
			this.exitValue = exitValue;
		}

		public NonZeroExitCodeException(int exitValue) {
			this(exitValue, "Process exit code " + exitValue);
		}
	}

	private static void attachOutputConsumers(Process process) {
		Thread outConsumer = createOutputConsumer(process.getInputStream());
		Thread errConsumer = createOutputConsumer(process.getErrorStream());
		outConsumer.start();
		errConsumer.start();
	}

	private static Thread createOutputConsumer(final InputStream inputStream) {
		return new Thread(new Runnable() {
			@Override
			public void run() {
				BufferedInputStream bufIn = new BufferedInputStream(inputStream);
				try {
					// Reads byte by byte until end of stream, which arrives when the child closes
					// the pipe; a read error simply ends the thread.
					while (bufIn.read() != -1) {
					}
				} catch (IOException e) {
				}
			}
		});
	}
}
