/*
 * Sends one JSON request per call to a fixed URL and returns the decoded JSON reply, or null on
 * any failure. Both directions use the same framing: 16 random IV bytes, then AES/CBC/PKCS5
 * ciphertext of deflate-compressed JSON. The AES key is the SHA-256 hash of the secret.
 * handleRequest writes the request, getDataInputStream unwraps the reply, and
 * convertStreamToString reads it out. The connection sits in a field that both handleRequest and
 * convertStreamToString disconnect.
 */
package quavebex.sk.tvklan.io;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestHandler {
    private URL apiUrl;
    private SecretKeySpec key;
    private HttpURLConnection urlConnection;
    private static final String LOG_SHA_HANDLER = "SHA256_Handler";
    private static final String LOG_RESPONSE_HANDLER = "Response";

    /**
     * The 32-byte SHA-256 digest gives an AES-256 key. Exceptions are only printed, which leaves
     * the field being set at that point unassigned.
     */
    public RequestHandler(String apiUrl,
                          String secret) {
        try {
            this.apiUrl = new URL(apiUrl);

            MessageDigest shaDigest = MessageDigest.getInstance("SHA256");
            byte[] bytes = shaDigest.digest(secret.getBytes());
            key = new SecretKeySpec(bytes, "AES");

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    public SecretKeySpec getKey() {
        return key;
    }

    public JSONObject handleRequest(JSONObject request) {
        try {
            urlConnection = (HttpURLConnection) apiUrl.openConnection();

            urlConnection.setDoOutput(true);

            // A new random IV for each request goes out unencrypted as the first 16 bytes.
            // getDataInputStream expects the same layout at the start of the reply.
            byte[] iv = new byte[16];
            SecureRandom rd = new SecureRandom();
            rd.nextBytes(iv);

            BufferedOutputStream output = new
                    BufferedOutputStream(urlConnection.getOutputStream());
            output.write(iv);

            //AES
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, getKey(), new IvParameterSpec(iv));

            //ZIP
            CipherOutputStream cipherOutputStream =
                    new CipherOutputStream(output, cipher);
            // Deflate sits above the cipher, so data is compressed before it is encrypted.
            DeflaterOutputStream deflaterOutputStream =
                    new DeflaterOutputStream(cipherOutputStream);
            deflaterOutputStream.write(request.toString().getBytes());
            // Closing the outermost stream closes the whole chain. The deflater writes its last
            // block, the cipher appends the final padded block, and the connection output closes.
            // This must happen before getInputStream, or the request body is incomplete.
            deflaterOutputStream.close();

            // If getDataInputStream returns null, for example on a reply shorter than 16 bytes,
            // the method returns null without parsing.
            InputStream inputStream = getDataInputStream(urlConnection.getInputStream());
            String respStr = inputStream == null ? null : convertStreamToString(inputStream);
            JSONObject resp = null;
            if(respStr != null){
                resp = new JSONObject(respStr);
            }
            return resp;
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // A failed request leaves the connection open; after a read it is already closed.
            if (urlConnection != null)
                urlConnection.disconnect();
        }

        return null;
    }

    /**
     * readLine strips line breaks, so lines are joined without them, which JSON tolerates between
     * tokens. After a full read it closes the stream and disconnects. If reading or decryption
     * fails partway, it returns null.
     */
    private String convertStreamToString(InputStream is) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            is.close();
            urlConnection.disconnect();
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Consumes exactly the first 16 bytes as the IV. readFully throws EOFException, an
     * IOException, if fewer arrive. The rest is wrapped in decrypt-then-inflate, the reverse of
     * the request chain.
     */
    private InputStream getDataInputStream(InputStream inputStream) {

        byte[] iv = new byte[16];
        try {
            new DataInputStream(inputStream).readFully(iv);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, getKey(), new IvParameterSpec(iv));
            CipherInputStream cipherInputStream = new CipherInputStream(inputStream, cipher);
            return new InflaterInputStream(cipherInputStream);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}
