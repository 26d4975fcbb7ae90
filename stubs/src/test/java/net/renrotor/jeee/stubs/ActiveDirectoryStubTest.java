package net.renrotor.jeee.stubs;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import net.renrotor.jeee.admin.secutity.ActiveDirectoryRealm;

class ActiveDirectoryStubTest {

    @Test
    void mainBindsToTheStandInAndIsRefusedAWrongPassword() throws Exception {
        System.setProperty("ad.host", "127.0.0.1");
        InMemoryDirectoryServer server = ActiveDirectoryStub.start(0, "<password>");
        try {
            System.setProperty("ad.port", String.valueOf(server.getListenPort()));
            String out = runMain();
            assertTrue(out.contains("身份验证成功!"), out);
            assertTrue(out.contains("displayName: John Doe"), out);
        } finally {
            server.shutDown(true);
        }
        server = ActiveDirectoryStub.start(0, "other");
        try {
            System.setProperty("ad.port", String.valueOf(server.getListenPort()));
            String out = runMain();
            assertTrue(out.contains("身份验证失败!"), out);
        } finally {
            server.shutDown(true);
            System.clearProperty("ad.host");
            System.clearProperty("ad.port");
        }
    }

    private static String runMain() {
        PrintStream stdout = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
        try {
            ActiveDirectoryRealm.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }
        return buf.toString(StandardCharsets.UTF_8);
    }

}
