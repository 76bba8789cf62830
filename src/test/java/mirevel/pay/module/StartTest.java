package mirevel.pay.module;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import mirevel.engine.Engine;
import mirevel.pay.module.app.match.Match;

class StartTest {
    private static final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private static String url;
    private static int port;

    /** app/ips as Match reads it: each rule DES-encrypted and written in hex. */
    static void writeIps(String... rules) throws Exception {
        // DES needs an 8-byte key, which the 8-character key text gives. ECB has no IV, so a rule
        // always encrypts to the same hex, and doFinal resets the cipher between rules.
        Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("payIPmat".getBytes(StandardCharsets.UTF_8), "DES"));
        List<String> lines = new ArrayList<>();
        for (String rule : rules)
            lines.add(HexFormat.of().formatHex(des.doFinal(rule.getBytes(StandardCharsets.UTF_8))));
        Files.createDirectories(Pay.dir.resolve("app"));
        Files.write(Pay.dir.resolve("app/ips"), lines);
    }

    @BeforeAll
    static void start() throws Exception {
        writeIps("127.0.0.1:0", "10.1.*.*:0", "10.1.2.*:1");
        url = "jdbc:h2:" + Pay.dir.resolve("data/pay") + ";MODE=Oracle";
        System.setProperty("pay.jdbc", url);
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // This must come before the engine starts, since Log.OUT prints through System.out at each
        // entry; that puts the serving line and the refusal message into out.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        Thread engine = new Thread(() -> {
            try {
                Engine.main(new String[]{String.valueOf(port)});
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // main loops on accept forever; as a daemon, this thread does not keep the JVM alive after
        // the tests.
        engine.setDaemon(true);
        engine.start();
        // main logs this line only after the server socket is bound, so waiting for it keeps the
        // first send from being refused.
        while (!out.toString(StandardCharsets.UTF_8).contains("serving 127.0.0.1:" + port))
            Thread.sleep(50);
    }

    private static String send(String from, String request) throws Exception {
        try (Socket socket = new Socket()) {
            // Binding the local end to from makes the server see that address as the client's.
            socket.bind(new InetSocketAddress(from, 0));
            socket.connect(new InetSocketAddress("127.0.0.1", port));
            new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8).println(request);
            return new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
        }
    }

    @Test
    void newDatabaseIsServedToAllowedAddressesAndKept() throws Exception {
        assertTrue(send("127.0.0.1", "DataEntry <R><TableName>FEERATE</TableName><Method>insert</Method><Columns>FEE_CODE/MAX_FEE</Columns>"
                + "<FEE_CODE>K1</FEE_CODE><MAX_FEE>7</MAX_FEE></R>").startsWith("0 "));
        assertTrue(send("127.0.0.1", "DataEntry <R><TableName>FEERATE</TableName><Method>select</Method><Columns>MAX_FEE</Columns>"
                + "<Keys>FEE_CODE</Keys><FEE_CODE>K1</FEE_CODE></R>").contains("<GROUP><REC><MAX_FEE>7</MAX_FEE></REC></GROUP>"));
        assertNull(send("127.0.0.2", "DataEntry <R><TableName>FEERATE</TableName><Method>select</Method><Columns>*</Columns></R>"));
        assertTrue(out.toString(StandardCharsets.UTF_8).contains("禁止该IP的连接:127.0.0.2"));
        // Opening the same URL again finds PUBPLTINF and skips schema.sql, so K1 must still read
        // 7.
        Engine.open(url);
        assertEquals("7", Pay.one("select MAX_FEE from FEERATE where FEE_CODE='K1'"));
    }

    @Test
    void prefixRules() {
        assertTrue(Match.match("10.1.9.9"));
        assertTrue(Match.match("10.1.20.1"));
        assertFalse(Match.match("10.10.9.9"));
        assertFalse(Match.match("10.1.2.3"));
        assertFalse(Match.match("192.168.0.1"));
    }
}
