package com.lorrilio.testsupport;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

/**
 * Starts the replacement API server (stubs/server) in its own process, afresh for each test class, so that
 * what one class's tests change on the server (likes, playlists, users) does not reach another's.
 */
public final class TestServer {

    private static final String PROCESS = "stubserver.process";
    private static final String OWNER = "stubserver.owner";

    private TestServer() {
    }

    public static synchronized void ensureStarted() throws Exception {
        String owner = testClass();
        // system properties are shared by every Robolectric sandbox of this JVM
        Process running = (Process) System.getProperties().get(PROCESS);
        if (running != null && running.isAlive() && owner.equals(System.getProperty(OWNER))) {
            return;
        }
        if (running != null) {
            running.destroy();
            running.waitFor();
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                "-Dstubserver.exitWithParent=true",
                "-Dstubserver.keystore=" + System.getProperty("stubserver.keystore", ""),
                "com.lorrilio.stubserver.ReplacementServer")
                .redirectErrorStream(true).redirectOutput(new File("target/stubserver.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        System.getProperties().put(PROCESS, process);
        System.setProperty(OWNER, owner);
        for (int i = 0; i < 200; i++) {
            try (Socket socket = new Socket("127.0.0.1", 80)) {
                return;
            } catch (IOException notYet) {
                Thread.sleep(50);
            }
        }
        throw new IllegalStateException("replacement server did not start: see target/stubserver.log");
    }

    /** The test class that asks for the server: the outermost caller whose name ends in "Test". */
    private static String testClass() {
        String owner = "";
        for (StackTraceElement frame : new Throwable().getStackTrace()) {
            if (frame.getClassName().startsWith("com.lorrilio.") && frame.getClassName().endsWith("Test")) {
                owner = frame.getClassName();
            }
        }
        return owner;
    }
}
