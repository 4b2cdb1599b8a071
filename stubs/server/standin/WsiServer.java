/*
 * Stand-in for the app's SOAP server (mcswsiapi.asmx, method Call, parameter RequestPack), which
 * can't be had here. It runs on the JDK's HTTP server on 127.0.0.1 and does the real work: the
 * AES key exchange under the device's RSA key, the init data read from a settings file, and the
 * download files from a folder. The app's address stays as written; http.proxyHost/proxyPort
 * point the JVM at this server.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Answers the app's SOAP Call requests and plain GET downloads from one local HTTP server. start
 * must run before the app makes requests, because only the JVM proxy properties it sets route the
 * app's unchanged address here. The AES key pair stored per device by the key exchange must exist
 * before init data is asked for.
 */
public class WsiServer {
    private static final String NAMESPACE = "http://mmp.example/DataInterface/";
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final File settings;
    private final File files;
    private final Map<String, String[]> aesKeys = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    /** What reached the server, in order: "CRMIF.ServiceCode" or "GET /path". */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public WsiServer(File settings, File files) {
        this.settings = settings;
        this.files = files;
    }

    /** Starts on a free port of 127.0.0.1 and points this JVM's HTTP proxy at it. */
    public WsiServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        // These properties send every plain HTTP request this JVM makes through this server,
        // whatever host it names, whereas a real server answers only at its own address.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                String path = exchange.getRequestURI().getPath();
                requests.add("GET " + path);
                File file = new File(files, new File(path).getName());
                if (!file.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                exchange.sendResponseHeaders(200, file.length());
                try (InputStream in = new FileInputStream(file); OutputStream out = exchange.getResponseBody()) {
                    in.transferTo(out);
                }
                return;
            }
            String requestPack = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(exchange.getRequestBody()).getElementsByTagName("RequestPack").item(0).getTextContent();
            JsonObject result = call(JsonParser.parseString(requestPack).getAsJsonObject());
            byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                    + "<soap:Body><CallResponse xmlns=\"" + NAMESPACE + "\"><CallResult>" + escape(result.toString())
                    + "</CallResult></CallResponse></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a body with no RequestPack element, gets a bare HTTP 500 with
            // no body, unlike a SOAP 1.1 server, which sends a Fault element with its 500.
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /** One WSIRequestPack in, one WSIResultPack out. */
    private JsonObject call(JsonObject pack) throws Exception {
        String serviceCode = pack.get("ServiceCode").getAsString();
        requests.add(serviceCode);
        JsonObject result = new JsonObject();
        result.addProperty("Sequence", pack.get("Sequence").getAsInt());
        switch (serviceCode) {
            case "CRMIF.ApplyAESEncryptKeyJson": {
                JsonObject params = JsonParser.parseString(pack.get("Params").getAsString()).getAsJsonObject();
                PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(
                        new BigInteger(1, Base64.getMimeDecoder().decode(params.get("Modulus").getAsString())),
                        new BigInteger(1, Base64.getMimeDecoder().decode(params.get("Exponent").getAsString()))));
                String[] key = {randomText(), randomText()};
                aesKeys.put(params.get("DeviceCode").getAsString(), key);
                JsonObject crypt = new JsonObject();
                crypt.addProperty("CryptAESKey", rsaEncrypt(publicKey, key[0]));
                crypt.addProperty("CryptAESIV", rsaEncrypt(publicKey, key[1]));
                return answer(result, 0, "", crypt.toString());
            }
            case "CRMIF.YLTX_GetAppInitData": {
                String[] key = aesKeys.get(pack.get("DeviceCode").getAsString());
                if (key == null)
                    return answer(result, -1, "设备未申请加密密钥", "");
                Properties values = new Properties();
                try (InputStream in = new FileInputStream(settings)) {
                    values.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                }
                JsonObject init = new JsonObject();
                init.addProperty("HtmlDownloadUrl", values.getProperty("HtmlDownloadUrl"));
                init.addProperty("HtmlVersion", Integer.parseInt(values.getProperty("HtmlVersion")));
                init.addProperty("HtmlIndexPage", values.getProperty("HtmlIndexPage"));
                init.addProperty("APKVersion", Integer.parseInt(values.getProperty("APKVersion")));
                init.addProperty("APKDownloadUrl", values.getProperty("APKDownloadUrl"));
                return answer(result, 0, "", aesEncrypt(key, gzipBase64(init.toString())));
            }
            default:
                return answer(result, -1, "未知的服务：" + serviceCode, "");
        }
    }

    private static JsonObject answer(JsonObject result, int code, String info, String data) {
        result.addProperty("Return", code);
        result.addProperty("ReturnInfo", info);
        result.addProperty("Result", data);
        return result;
    }

    private String randomText() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 16; i++)
            text.append(CHARS.charAt(random.nextInt(CHARS.length())));
        return text.toString();
    }

    private static String rsaEncrypt(PublicKey key, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String aesEncrypt(String[] key, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key[0].getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(key[1].getBytes(StandardCharsets.UTF_8)));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String gzipBase64(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
