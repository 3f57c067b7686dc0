/*
 * Stand-in for the maker's update server, which AppUpdateManager reaches at BASE_URL_JSON (the
 * version file) and BASE_URL (the APK). A JDK HttpsServer on 127.0.0.1 at the port and paths of
 * those URLs (the JVM's hosts file maps their host to 127.0.0.1), with the key from the JVM's
 * trust store (javax.net.ssl.trustStore, made by android-res.sh). It serves only what start() was
 * given: a version file naming that version and the APK bytes.
 */
package standin;

import com.peldarel.jiayongkongtiao.xiaoxin.util.AppUpdateManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateServer {

    private final HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private UpdateServer(final int versionCode, final String versionName, final byte[] apk) throws IOException {
        URI jsonUri = URI.create(AppUpdateManager.BASE_URL_JSON);
        URI apkUri = URI.create(AppUpdateManager.BASE_URL);
        final String jsonPath = jsonUri.getPath();
        final String apkPath = apkUri.getPath();
        final String apkName = apkPath.substring(apkPath.lastIndexOf('/') + 1);
        int port = jsonUri.getPort() == -1 ? 443 : jsonUri.getPort();

        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server = https;
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                requests.add(path);
                byte[] body = null;
                if (jsonPath.equals(path)) {
                    body = versionFile(versionCode, versionName, apkName, apk.length);
                } else if (apkPath.equals(path)) {
                    body = apk;
                }
                if (body == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    out.close();
                }
                exchange.close();
            }
        });
        server.start();
    }

    /** TLS with the key of the store that the JVM trusts, so the app's client accepts this server. */
    private static SSLContext tls() throws IOException {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, password);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);
            return tls;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** The version file: a JSON array whose first object has the fields parseJsonContent reads. */
    private static byte[] versionFile(int versionCode, String versionName, String apkName, int size) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("AppName", apkName.substring(0, apkName.lastIndexOf('.')));
            obj.put("ApkName", apkName);
            obj.put("VerName", versionName);
            obj.put("VerCode", versionCode);
            obj.put("MustUpdate", 0);
            obj.put("ApkSize", String.valueOf(size));
            obj.put("History", "");
            return new JSONArray().put(obj).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Serves the given version and APK until stop(). */
    public static UpdateServer start(int versionCode, String versionName, byte[] apk) throws IOException {
        return new UpdateServer(versionCode, versionName, apk);
    }

    /** Paths requested so far, in order. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
