package mirevel.pay.module;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import mirevel.pay.module.app.match.Match;

class MatchTest {

    @Test
    void noFileRefusesAll() {
        Pay.dir.toString();
        assertFalse(Match.match("127.0.0.1"));
    }
}
