package testsupport;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Starts the content server stand-in (stubs/server/ContentServer.java) as a child process for
 * tests that need content, and stops it again. Does nothing when a server already answers on
 * 127.0.0.1:443.
 */
public final class ContentServerProcess {

    private static Process process;

    private ContentServerProcess() {
    }

    /** Starts the server from the project root unless one answers already; waits until it answers. */
    public static synchronized void start() {
        // A server that already answers is reused; process stays null, so stop leaves that server
        // running.
        if (answers())
            return;
        File root = projectRoot();
        File log = new File(root, "target/content-server/server.log");
        log.getParentFile().mkdirs();
        try {
            // Uses the JDK running the tests; it launches the single source file directly.
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            process = new ProcessBuilder(java, "stubs/server/ContentServer.java")
                    .directory(root)
                    .redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.appendTo(log))
                    .start();
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the content server", e);
        }
        // The hook stops the child if the JVM exits without calling stop; a later stop finds
        // process null and returns.
        Runtime.getRuntime().addShutdownHook(new Thread(ContentServerProcess::stop));
        // Polls for up to 60 s, every 200 ms; each probe may add up to 500 ms of connect timeout.
        long deadline = System.currentTimeMillis() + 60_000;
        while (!answers()) {
            if (System.currentTimeMillis() > deadline)
                throw new IllegalStateException("content server did not answer in time, see " + log);
            // A child that exited (e.g. another run bound the port meanwhile) is checked once more.
            if (!process.isAlive() && !answers())
                throw new IllegalStateException("content server exited, see " + log);
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and returns even though the server may not answer
                // yet.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Stops the server if this class started it. */
    public static synchronized void stop() {
        if (process == null)
            return;
        process.destroy();
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Clearing process makes further stop calls, including the shutdown hook, do nothing.
        process = null;
    }

    private static boolean answers() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 443), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The working directory or the nearest parent holding stubs/server/ContentServer.java. */
    private static File projectRoot() {
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        for (File d = dir; d != null; d = d.getParentFile())
            if (new File(d, "stubs/server/ContentServer.java").isFile())
                return d;
        // With no such parent, the working directory is used; the child then cannot find the file
        // and exits, which start reports.
        return dir;
    }
}
