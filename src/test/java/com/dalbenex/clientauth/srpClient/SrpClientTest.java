/*
 * Runs both halves of an SRP exchange inside one process. The verifier is computed once from a
 * fixed salt, app key and secret. The client sends its challenge, and SRP.processClientChallenge
 * answers with a server challenge plus both expected proofs. assertAgrees then passes the server
 * challenge back to the client. Agreement means the client's response equals what the server
 * expects, and the client expects exactly the server's response.
 */
package com.dalbenex.clientauth.srpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SRP client's half of the exchange against the server half in SRP and Common. */
@RunWith(RobolectricTestRunner.class)
public class SrpClientTest {

    /**
     * JUnit builds a new instance for each test method, so these fields are recomputed per test
     * from the same group parameters and inputs.
     */
    private final Params params = Params.newRFC5114Section2pt3SRPParams();
    private final FanBase64 base64 = params.getBase64Converter();
    private final String salt = base64.encodeToString("salt of the verifier");
    private final String appKey = base64.encodeToString("app-key");
    private final String verifier = Registration.computeVerifier(params, salt, appKey, base64.encodeToString("app-secret"));

    @Test
    public void proofsMatchTheServersOnlyForTheRightSecret() {
        SrpClient client = SRP.newClient(params, appKey, base64.encodeToString("app-secret"));
        // 256 bytes is the length of this 2048-bit group's modulus, so the challenge is sent
        // padded to full length.
        assertEquals(256, base64.decode(client.getChallenge()).length);
        assertAgrees(client, SRP.processClientChallenge(params, verifier, client.getChallenge()));

        SrpClient wrong = SRP.newClient(params, appKey, base64.encodeToString("other-secret"));
        SRP.ServerResults server = SRP.processClientChallenge(params, verifier, wrong.getChallenge());
        // With the wrong secret, the client's proof differs from the one the server expects.
        assertNotEquals(server.getClientResponse(),
                wrong.processServerChallenge(salt, server.getServerChallenge()).getResponseForServer());
    }

    /**
     * A and B are sent padded but hashed unpadded into u, so values with a leading zero byte
     * are where the two halves could part.
     */
    @Test
    public void proofsMatchWhenBothChallengesStartWithAZeroByte() {
        // A leading zero byte turns up about once in 256 random values, so 5000 tries make a miss
        // very unlikely: (255/256)^5000 is roughly e^-19.5. The inner loop keeps one client
        // challenge and draws fresh server values.
        for (int tries = 0; tries < 5000; tries++) {
            SrpClient client = SRP.newClient(params, appKey, base64.encodeToString("app-secret"));
            if (base64.decode(client.getChallenge())[0] != 0) {
                continue;
            }
            for (int serverTries = 0; serverTries < 5000; serverTries++) {
                SRP.ServerResults server = SRP.processClientChallenge(params, verifier, client.getChallenge());
                if (base64.decode(server.getServerChallenge())[0] == 0) {
                    assertAgrees(client, server);
                    return;
                }
            }
        }
        // Reached only if no client challenge and server challenge that both start with zero were
        // found within the two bounds.
        fail("no challenges with a leading zero byte");
    }

    private void assertAgrees(SrpClient client, SRP.ServerResults server) {
        SrpClient.ClientResults results = client.processServerChallenge(salt, server.getServerChallenge());
        assertEquals(server.getClientResponse(), results.getResponseForServer());
        assertEquals(server.getServerResponse(), results.getExpectedResponseFromServer());
    }
}
