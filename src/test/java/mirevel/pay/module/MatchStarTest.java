package mirevel.pay.module;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import mirevel.pay.module.app.match.Match;

class MatchStarTest {

    @Test
    void starAllowsAllButARefusedPrefix() throws Exception {
        StartTest.writeIps("*:0", "10.1.2.*:1");
        assertTrue(Match.match("192.168.0.1"));
        assertFalse(Match.match("10.1.2.3"));
    }
}
