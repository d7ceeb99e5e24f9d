package com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import com.dalbenex.android_dalbenex_sdk3.dataModel.DalbenexPersistentData;
import com.dalbenex.android_dalbenex_sdk3.managers.DalbenexContextManager;
import com.dalbenex.standin.StoreTokenMaker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** The store token, the app's configuration, as the store's start reads it. */
@RunWith(RobolectricTestRunner.class)
public class StoreTokenFusedDataManagerTest {

    private static final String HOST = "localhost:9443";

    private DalbenexPersistentData data;

    @Before
    public void setUp() {
        data = DalbenexPersistentData.init(DalbenexContextManager.getApplicationContext());
        StoreTokenFusedDataManager.destroy();
    }

    @After
    public void tearDown() throws Exception {
        waitForTheStore();
        StoreTokenFusedDataManager.destroy();
        data.destroy();
    }

    @Test
    public void aTokenForThisMachineIsReadAndKept() throws Exception {
        String token = token("1234");
        StoreTokenFusedDataManager tokens = StoreTokenFusedDataManager.getInstance();
        tokens.parseAndSetTokenIfValid(token);

        assertEquals("1234", tokens.getSiteIdFromToken());
        assertEquals(HOST, tokens.getHost());
        assertTrue(tokens.isQc());
        assertEquals("DALBENEX", tokens.getLeagueName());
        assertEquals("All Teams Store", tokens.getTeamName());
        assertEquals("3", tokens.getTemplate());

        waitForTheStore();
        StoreTokenFusedDataManager.destroy();
        assertEquals(HOST, StoreTokenFusedDataManager.getInstance().getHost());
        assertEquals(token, StoreTokenFusedDataManager.getInstance().getRawStoreTokenString());
    }

    /**
     * The maker makes no token with an empty field, but AES/ECB encrypts each 16-byte block on its
     * own, so whole blocks cut from its tokens are tokens too: without the first block of a token
     * whose site id is 16 digits, the site id is empty; "1234~localhost:9443~qc~DALBENEX~All Teams
     * Store~" is its first three blocks, with an empty template.
     */
    @Test
    public void aTokenWithAnEmptyFieldIsRefusedAndTheOneInUseStays() throws Exception {
        StoreTokenFusedDataManager tokens = StoreTokenFusedDataManager.getInstance();
        tokens.parseAndSetTokenIfValid(token("1234"));

        String emptySiteId = blocks(token("1234567890123456"), 1, 4);
        assertThrows(IllegalArgumentException.class, () -> tokens.parseAndSetTokenIfValid(emptySiteId));
        String emptyTemplate = blocks(token("1234"), 0, 3);
        assertThrows(IllegalArgumentException.class, () -> tokens.parseAndSetTokenIfValid(emptyTemplate));

        assertEquals(HOST, tokens.getHost());
        assertEquals("1234", tokens.getSiteIdFromToken());
    }

    /** The token is stored on AsyncTask's serial executor: a task queued after it runs after it. */
    private static void waitForTheStore() throws Exception {
        FutureTask<Void> stored = new FutureTask<>(() -> null);
        AsyncTask.execute(stored);
        stored.get(10, TimeUnit.SECONDS);
    }

    private static String token(String siteId) throws Exception {
        return StoreTokenMaker.token(siteId, HOST, "qc", "DALBENEX", "All Teams Store", "3");
    }

    private static String blocks(String token, int from, int to) {
        byte[] encrypted = Base64.getDecoder().decode(token);
        return Base64.getEncoder().encodeToString(Arrays.copyOfRange(encrypted, from * 16, to * 16));
    }
}
