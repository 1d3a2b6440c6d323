/*
 * Part of the stand-in for the app's own backend (see StubServer): the TLS identity of its https
 * port. The JDK's keytool makes a key pair and a certificate for every host name of the hosts file
 * (SAN entries) and a trust store holding that certificate, where the clients' JVM reads it
 * (-Djavax.net.ssl.trustStore). Made once, by the build before the tests (main) or by the first
 * server start, and kept: a JVM keeps the trust store it read first, whichever test made it read.
 */
package stub.server;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Tls {
    private static final String PASS = "stub-server";

    /** The host names that the hosts file maps. */
    static List<String> hostNames(Path hosts) throws IOException {
        List<String> names = new ArrayList<>();
        for (String line : Files.readAllLines(hosts)) {
            String[] words = line.replaceAll("#.*", "").trim().split("\\s+");
            names.addAll(Arrays.asList(words).subList(Math.min(1, words.length), words.length));
        }
        return names;
    }

    /** Makes the key pair, certificate and trust store: args are the trust store and the hosts file. */
    public static void main(String[] args) throws Exception {
        make(Paths.get(args[0]), hostNames(Paths.get(args[1])));
    }

    private static Path make(Path trustStore, List<String> names) throws Exception {
        Path dir = trustStore.toAbsolutePath().getParent();
        Path keys = dir.resolve("server.p12");
        Path cert = dir.resolve("server.cer");
        if (!Files.exists(keys) || !Files.exists(trustStore)) {
            Files.createDirectories(dir);
            for (Path p : new Path[]{keys, cert, trustStore}) {
                Files.deleteIfExists(p);
            }
            StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
            for (String n : names) {
                san.append(",dns:").append(n);
            }
            keytool("-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=" + names.get(0), "-ext", san.toString(), "-keystore", keys.toString(),
                    "-storetype", "PKCS12", "-storepass", PASS, "-keypass", PASS);
            keytool("-exportcert", "-alias", "stub", "-keystore", keys.toString(), "-storepass", PASS,
                    "-file", cert.toString());
            // JKS: the JVM reads its certificates without a password
            keytool("-importcert", "-noprompt", "-alias", "stub", "-file", cert.toString(),
                    "-keystore", trustStore.toString(), "-storetype", "JKS", "-storepass", PASS);
        }
        return keys;
    }

    static SSLContext context(Path trustStore, List<String> names) throws Exception {
        Path keys = make(trustStore, names);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keys)) {
            ks.load(in, PASS.toCharArray());
        }
        // SunJSSE by name: a test run may have put another provider first
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, PASS.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        // SunJSSE reads its EC groups once per JVM through the first provider; a test run may have
        // put Conscrypt there, which refuses some of them: let the JDK's own providers answer
        Provider first = Security.getProviders()[0];
        boolean moved = !first.getName().equals("SUN");
        if (moved) {
            Security.removeProvider(first.getName());
        }
        try {
            ctx.createSSLEngine();
        } finally {
            if (moved) {
                Security.insertProviderAt(first, 1);
            }
        }
        return ctx;
    }

    private static void keytool(String... args) throws Exception {
        List<String> cmd = new ArrayList<>();
        cmd.add(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString());
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(Request.readAll(p.getInputStream()), "UTF-8");
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + out);
        }
    }
}
