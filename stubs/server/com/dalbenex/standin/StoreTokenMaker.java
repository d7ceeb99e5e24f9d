/*
 * Stand-in server tool (not part of the app): makes the store token, the app's configuration
 * string (R.string.store_token), for the stand-in server on a given host and port. The token is
 * the fields siteId~host~environment~leagueName~teamName~template (the order of
 * dataModel/persistentModels/StoreToken.java), padded with '0' to a multiple of 16 bytes,
 * encrypted with AES/ECB/NoPadding under the key StoreTokenFusedDataManager reads it with, and
 * Base64-encoded on one line. It is no licence: it only names the server and the kind of store.
 *
 * mvn -q -o test-compile exec:java -Dexec.classpathScope=test
 *     -Dexec.mainClass=com.dalbenex.standin.StoreTokenMaker -Dstandin.host=localhost:9443 -Dstandin.write=true
 * prints the token for that host and, with standin.write, writes src/main/res/values/store_token.xml.
 * (Not -Dexec.args: the build's own exec step would take those as its arguments.) Run as a plain
 * main class, its arguments are: host[:port], then optionally environment, leagueName, teamName,
 * template, and --write. The site id comes from store-data.json.
 */
package com.dalbenex.standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StoreTokenMaker {
    /** The key the app decrypts the token with (StoreTokenFusedDataManager). */
    static final String TOKEN_KEY = "YOUR_16_BYTE_KEY";
    static final String RESOURCE = "src/main/res/values/store_token.xml";

    /** The in-house store: every league, the app's own template. */
    public static final String ENVIRONMENT = "prod";
    public static final String LEAGUE = "DALBENEX";
    public static final String TEAM = "All Teams";
    public static final String TEMPLATE = "3";

    public static String token(String siteId, String host, String environment, String leagueName,
                               String teamName, String template) throws GeneralSecurityException {
        String[] fields = {siteId, host, environment, leagueName, teamName, template};
        for (String field : fields) {
            if (field.isEmpty() || field.contains("~")) {
                throw new IllegalArgumentException("Token fields are non-empty and hold no '~': " + Arrays.toString(fields));
            }
        }
        // The app strips trailing '0's as padding, so the last field must not end in one.
        if (template.endsWith("0")) {
            throw new IllegalArgumentException("The last field (template) must not end in '0'");
        }
        StringBuilder plain = new StringBuilder(String.join("~", fields));
        while (plain.toString().getBytes(StandardCharsets.UTF_8).length % 16 != 0) {
            plain.append('0');
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(TOKEN_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        byte[] encrypted = cipher.doFinal(plain.toString().getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(encrypted);
    }

    public static void main(String[] args) throws Exception {
        List<String> values = new ArrayList<>();
        boolean write = Boolean.getBoolean("standin.write");
        if (System.getProperty("standin.host") != null) {
            values.add(System.getProperty("standin.host"));
        }
        for (String arg : args) {
            if (arg.equals("--write")) {
                write = true;
            } else {
                values.add(arg);
            }
        }
        String host = values.size() > 0 ? values.get(0) : "localhost:" + StandInServer.DEFAULT_PORT;
        Path dir = Paths.get(System.getProperty("standin.dir", StandInServer.DEFAULT_DIR));
        String siteId = Integer.toString(StoreData.load(dir.resolve(StandInServer.DATA_FILE)).site.siteId);
        String token = token(siteId, host,
                values.size() > 1 ? values.get(1) : ENVIRONMENT,
                values.size() > 2 ? values.get(2) : LEAGUE,
                values.size() > 3 ? values.get(3) : TEAM,
                values.size() > 4 ? values.get(4) : TEMPLATE);
        System.out.println(token);
        if (write) {
            String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                    + "<!-- The store token: the app's configuration, naming the stand-in server on " + host + ".\n"
                    + "     Made by stubs/server com.dalbenex.standin.StoreTokenMaker. -->\n"
                    + "<resources>\n"
                    + "    <string name=\"store_token\" translatable=\"false\">" + token + "</string>\n"
                    + "</resources>\n";
            Files.write(Paths.get(RESOURCE), xml.getBytes(StandardCharsets.UTF_8));
        }
    }
}
