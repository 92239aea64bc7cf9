package com.telvetec.ralbetia.driver;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.rules.ExternalResource;

import standin.StandInServer;

/**
 * Starts the back-end stand-in (stubs/backend) on 127.0.0.1:443 with a fresh copy of its data for
 * each test. The app reaches it by name: surefire gives the JVM a hosts file and a trust store
 * (build/android.sh makes both). Inside Robolectric's JVM its TLS must come from Conscrypt.
 */
public class StandIn extends ExternalResource {
    public static final String SOCIETY = "demo";
    public StandInServer server;

    @Override
    protected void before() throws Exception {
        String dir = System.getProperty("user.dir");
        char[] password = "standin".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(dir + "/target/standin/server.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS", org.conscrypt.Conscrypt.newProvider());
        tls.init(factory.getKeyManagers(), null, null);
        server = new StandInServer(Paths.get(dir, "stubs/backend/data.json"));
        server.start(new InetSocketAddress("127.0.0.1", 443), tls);
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Runs the main looper, where replies are delivered, until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
