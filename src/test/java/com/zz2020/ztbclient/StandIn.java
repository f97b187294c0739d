package com.zz2020.ztbclient;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Starts the stand-in backend (stubs/standin) as its own java process on 127.0.0.1:443, fresh
 * from its data file, and reads the SMS codes it prints.
 */
public final class StandIn {

    private static Process process;
    private static final Map<String, String> SMS = new ConcurrentHashMap<>();
    private static volatile String captcha;

    private StandIn() {
    }

    public static synchronized void start() throws Exception {
        stop();
        SMS.clear();
        captcha = null;
        String classPath = "target/classes" + File.pathSeparator
                + new String(Files.readAllBytes(Paths.get("target/runtime-classpath.txt")), StandardCharsets.UTF_8).trim();
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        process = new ProcessBuilder(java, "-cp", classPath, "standin.StandInServer", "443",
                "target/standin/server.p12", "changeit", "stubs/standin/data.json")
                .redirectErrorStream(true).start();
        final CountDownLatch ready = new CountDownLatch(1);
        final BufferedReader reader = new BufferedReader(
                new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        Thread pump = new Thread(() -> {
            try {
                for (String line; (line = reader.readLine()) != null; ) {
                    System.out.println("[stand-in] " + line);
                    if (line.startsWith("READY")) {
                        ready.countDown();
                    } else if (line.startsWith("SMS ")) {
                        String[] parts = line.split(" ");
                        SMS.put(parts[1], parts[2]);
                    } else if (line.startsWith("CAPTCHA ")) {
                        captcha = line.substring(8);
                    }
                }
            } catch (Exception ignored) {
            }
        });
        pump.setDaemon(true);
        pump.start();
        if (!ready.await(30, TimeUnit.SECONDS)) {
            throw new IllegalStateException("stand-in backend did not start");
        }
        // Each name is looked up here once and kept (sun.net.inetaddr.ttl=-1 in pom.xml): a lookup
        // reads the hosts file, which fails on a thread left interrupted by a cancelled image load.
        for (String name : new String(Files.readAllBytes(Paths.get("target/standin/hosts")), StandardCharsets.UTF_8).trim().split(" ")) {
            InetAddress.getByName(name);
        }
    }

    /** The last SMS code the stand-in "sent" to this phone, waiting a moment for its line. */
    public static String lastSms(String phone) throws InterruptedException {
        for (int i = 0; i < 50 && !SMS.containsKey(phone); i++) {
            Thread.sleep(100);
        }
        return SMS.get(phone);
    }

    /** The code in the next captcha image the stand-in serves (waits for it; each is taken once). */
    public static String takeCaptcha() throws Exception {
        Ui.await(() -> captcha != null);
        String code = captcha;
        captcha = null;
        return code;
    }

    public static synchronized void stop() throws InterruptedException {
        if (process != null) {
            process.destroy();
            process.waitFor(10, TimeUnit.SECONDS);
            process = null;
            // The app's HttpClient checks a pooled connection only after 2 s idle: wait, so a POST
            // does not go out on a connection to the old process.
            Thread.sleep(2100);
        }
    }
}
