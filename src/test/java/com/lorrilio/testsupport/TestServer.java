package com.lorrilio.testsupport;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

/** Starts the replacement API server (stubs/server) once for the whole test run, in its own process. */
public final class TestServer {

    private TestServer() {
    }

    public static synchronized void ensureStarted() throws Exception {
        if (System.getProperty("stubserver.started") != null) {
            return;
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                "-Dstubserver.exitWithParent=true",
                "-Dstubserver.keystore=" + System.getProperty("stubserver.keystore", ""),
                "com.lorrilio.stubserver.ReplacementServer")
                .redirectErrorStream(true).redirectOutput(new File("target/stubserver.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        if (!process.isAlive()) {
            throw new IllegalStateException("replacement server ended: see target/stubserver.log");
        }
        for (int i = 0; i < 200; i++) {
            try (Socket socket = new Socket("127.0.0.1", 80)) {
                System.setProperty("stubserver.started", "true");
                return;
            } catch (IOException notYet) {
                Thread.sleep(50);
            }
        }
        throw new IllegalStateException("replacement server did not start: see target/stubserver.log");
    }
}
