package welbemex.tordelor.login;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.security.KeyPairGeneratorSpec;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import app.preferences.AppPreferences;
import app.splash.BiometricOptInDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Calendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

/**
 * Saves tokens to preferences using encryption.
 *
 * Encryption occurs via the following process:
 * i) The AndroidKeyStore is loaded for the application.
 * ii) If missing, an RSA keypair is generated and stored in the keystore.
 * iii) A 16-byte array is randomly generated, called KEY.
 * iv) The RSA keypair is used to encrypt KEY.
 * v) KEY is stored in preferences in its RSA-encrypted state.
 * vi) KEY is used as an AES secret key to encrypt the login token.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class EncryptService extends IntentService {

    /**
     * RSA encryption {@link KeyStore}.
     */
    public static KeyStore keyStore;

    /**
     * Logging tag.
     */
    public static final String TAG = EncryptService.class.getSimpleName();

    public static byte[] AES256_KEY = null;

    /**
     * Constructor.
     */
    public EncryptService() {
        super(TAG);
    }

    /**
     * Sets up an RSA key pair for the application in the AndroidKeyStore.
     *
     * @param context {@link Context}.
     * @throws NoSuchAlgorithmException invalid algorithm for key pair generator instantiation.
     * @throws InvalidAlgorithmParameterException if missing relevant parameters.
     */
    public static void createRsaKey(Context context) throws NoSuchAlgorithmException,
            InvalidAlgorithmParameterException {

        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        end.add(Calendar.YEAR, 30);
        KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                .setAlias(EncryptService.TAG)
                .setSubject(new X500Principal("CN=" + EncryptService.TAG))
                .setSerialNumber(BigInteger.TEN)
                .setStartDate(start.getTime())
                .setEndDate(end.getTime())
                .build();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(spec);
        generator.generateKeyPair();
    }

    /**
     * Decrypts RSA-encrypted data.
     *
     * @param encrypted data encrypted by RSA.
     * @param keyStore {@link KeyStore} used for RSA decryption.
     * @return decrypted data as a byte array of arbitrary length.
     */
    public static byte[] decryptWithRsa(byte[] encrypted, KeyStore keyStore)
            throws UnrecoverableEntryException, NoSuchAlgorithmException,
            KeyStoreException, NoSuchProviderException, NoSuchPaddingException,
            InvalidKeyException, IOException {

        KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry)
                keyStore.getEntry(EncryptService.TAG, null);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL");
        cipher.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());

        CipherInputStream cipherInputStream = new CipherInputStream(
                new ByteArrayInputStream(encrypted), cipher);

        ArrayList<Byte> values = new ArrayList<>();
        int nextByte;
        while ((nextByte = cipherInputStream.read()) != -1)
            values.add((byte) nextByte);

        int length = values.size();
        byte[] decrypted = new byte[length];
        for (int i = 0; i < length; i++)
            decrypted[i] = values.get(i);
        return decrypted;
    }

    /**
     * encrypts data using RSA.
     *
     * @param plaintext data to encrypt.
     * @return data, encrypted by RSA, as a string in Base64.
     */
    public static String encryptWithRsa(byte[] plaintext) throws
            UnrecoverableEntryException, NoSuchAlgorithmException, KeyStoreException,
            NoSuchProviderException, NoSuchPaddingException, InvalidKeyException, IOException {

        KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry)
                keyStore.getEntry(EncryptService.TAG, null);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL");
        cipher.init(Cipher.ENCRYPT_MODE, privateKeyEntry.getCertificate().getPublicKey());

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, cipher);
        cipherOutputStream.write(plaintext);
        cipherOutputStream.close();

        byte[] vals = outputStream.toByteArray();
        return Base64.encodeToString(vals, Base64.DEFAULT);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // Get the user_id and login token
        Bundle extras = intent.getExtras();
        if (extras == null)
            return;
        String user_id = extras.getString(EncryptService.TAG);
        String loginToken = extras.getString("loginTokenAPI");

        if (TextUtils.isEmpty(user_id) || TextUtils.isEmpty(loginToken)) {
            Log.e(EncryptService.TAG, "LoginResult is missing data, not saving a token");
            return;
        }

        Context context = this.getApplicationContext();
        String preferenceKey = BiometricOptInDialog.buildPreferenceKey(user_id);

        String encryptedData = null;
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            if (!keyStore.containsAlias(EncryptService.TAG))
                EncryptService.createRsaKey(context);

            SharedPreferences sharedPreferences = AppPreferences.getPreferences();

            // Generate the AES key
            AES256_KEY = new byte[16];
            new SecureRandom().nextBytes(AES256_KEY);
            String encryptedKey = EncryptService.encryptWithRsa(AES256_KEY);
            sharedPreferences.edit().putString(EncryptService.TAG + preferenceKey, encryptedKey).apply();
            if (AES256_KEY == null)
                AES256_KEY = EncryptService.decryptWithRsa(Base64.decode(encryptedKey, Base64.DEFAULT), keyStore);

            Cipher encryptingCipher = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");
            encryptingCipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES256_KEY, "AES"));
            byte[] bytesToEncrypt = loginToken.getBytes();
            byte[] encryptedLoginToken = encryptingCipher.doFinal(bytesToEncrypt);
            encryptedData = Base64.encodeToString(encryptedLoginToken, Base64.DEFAULT);
            sharedPreferences.edit().putString(preferenceKey, encryptedData).apply();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (encryptedData == null) {
            Log.e(EncryptService.TAG, "failed to encrypt " + user_id);
            return;
        }

        // Then save encrypted loginToken in shared pref with templated user_id
        if (AppPreferences.getPreferences() != null)
            AppPreferences.getPreferences().edit().putString(
                    BiometricOptInDialog.buildPreferenceKey(user_id), encryptedData).apply();
    }
}
