/*
 * Encrypts a login token for one user with an AES-GCM key kept in the Android keystore, stores it
 * in the app's secure preferences, and decrypts it on request. onHandleIntent takes a user id and
 * token from the intent, gets or creates that user's key through getOrCreateSecretKey, and writes
 * the ciphertext and its IV as Base64 strings. decryptValue reads both strings back, rebuilds the
 * GCM parameters and returns the plaintext, or null on any checked failure. The keystore alias,
 * the ciphertext preference key and the IV preference key all come from the same
 * buildPreferenceKey(user_id) value. So decryptValue only succeeds for a user whose token this
 * service has already encrypted.
 */
package welbemex.tordelor.login;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.security.keystore.UserNotAuthenticatedException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import app.preferences.AppPreferences;
import app.splash.BiometricOptInDialog;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

@TargetApi(Build.VERSION_CODES.M)
public class EncryptServiceV23 extends IntentService {
    public static final int DEFAULT_FLAG;
    
    /**
     * Serves as the log tag, the extra key for the user id, and the prefix of the preference key
     * that holds the IV.
     */
    private static final String EncryptServiceV23 = "EncryptServiceV23";

    static {
        DEFAULT_FLAG = 0;
    }

    public EncryptServiceV23() {
        super("EncryptServiceV23");
    }

    /**
     * Uses key_name as the keystore alias, so each user gets their own AES key. The first call
     * creates the key and later calls load it. Keys are generated for encrypt and decrypt in GCM
     * mode with no padding.
     */
    public static SecretKey getOrCreateSecretKey(String key_name)
            throws KeyStoreException, CertificateException,
            NoSuchAlgorithmException, IOException, NoSuchProviderException,
            InvalidAlgorithmParameterException, UnrecoverableKeyException {

        KeyStore keyStore;
        keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        if (!keyStore.containsAlias(key_name)) {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            keyGenerator.init(new KeyGenParameterSpec.Builder(key_name,
                    KeyProperties.PURPOSE_ENCRYPT |
                    KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setRandomizedEncryptionRequired(false).build());
            // Generating through the AndroidKeyStore provider also stores the key under the alias,
            // so the next containsAlias check is true.
            return keyGenerator.generateKey();
        } else {
            // AndroidKeyStore entries take no password, hence null.
            return (SecretKey) keyStore.getKey(key_name, null);
        }
    }

    public static String decryptValue(String user_id) {
        SharedPreferences securePreferences = AppPreferences
                .getSecurePreferences();
        String key_name = BiometricOptInDialog.buildPreferenceKey(user_id);
        // The token is stored under the bare key_name, while its IV is stored under the class-name
        // prefix plus key_name.
        String encryptedLoginToken = securePreferences.getString(key_name, null);
        if (TextUtils.isEmpty(encryptedLoginToken)) {
            Log.e(EncryptServiceV23, "failed to decrypt " + user_id);
            return null;
        }

        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // If the alias is missing, a new key is created here. That key cannot authenticate the
            // old ciphertext, so doFinal throws a BadPaddingException and the method returns null.
            SecretKey secretKey = getOrCreateSecretKey(key_name);
            String vector = securePreferences.getString(EncryptServiceV23 + key_name, "");
            if (TextUtils.isEmpty(vector)) {
                Log.e(EncryptServiceV23, "failed to retrieve vector " + user_id);
                return null;
            }
            byte[] bytes = Base64.decode(vector, Base64.DEFAULT);
            // Uses a 128-bit tag length, which must match the tag the encrypting cipher appended.
            // A mismatch or any change to the data fails GCM's tag check.
            GCMParameterSpec parameterSpec = new GCMParameterSpec(128, bytes);

            cipher.init(Cipher.DECRYPT_MODE, secretKey, parameterSpec);

            byte[] decryptedBytes = cipher.doFinal(Base64.decode(
                    encryptedLoginToken, Base64.DEFAULT));
            // Decodes with the platform default charset, the same one getBytes uses when
            // encrypting, so the round trip returns the original text.
            return new String(decryptedBytes);

        } catch (KeyStoreException e) {
            e.printStackTrace();
            Log.w(EncryptServiceV23, "failed to decrypt " + e.getMessage());

        } catch (CertificateException e) {
            e.printStackTrace();
            Log.w(EncryptServiceV23, "failed to decrypt " + e.getMessage());
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
            Log.w(EncryptServiceV23, "failed to decrypt " + e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            Log.w(EncryptServiceV23, "failed to decrypt " + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            Log.w(EncryptServiceV23, "failed to decrypt " + e.getMessage());
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            Log.w(EncryptServiceV23, "failed to decrypt " + e.getMessage());
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
            Log.w(EncryptServiceV23, "failed to decrypt " + e.getMessage());
        } catch (BadPaddingException e) {
            e.printStackTrace();
            Log.w(EncryptServiceV23, "failed to decrypt " + e.getMessage());
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
            Log.w(EncryptServiceV23, "failed to decrypt " + e.getMessage());
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
            Log.w(EncryptServiceV23, "failed to decrypt " + e.getMessage());
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
            Log.w(EncryptServiceV23, "failed to decrypt " + e.getMessage());
        }
        Log.e(EncryptServiceV23, "decryption error, exception thrown");
        return null;
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public void onHandleIntent(Intent intent) {
        if (intent.getExtras() == null) {
            Log.e(EncryptServiceV23, "LoginResult is missing data, intent.getExtras() returned null");
            return;
        }
        // The user id is read from the extra keyed by the class-name constant, and the token from
        // "loginTokenAPI".
        String user_id = intent.getExtras().getString(EncryptServiceV23);
        String LoginToken = intent.getExtras().getString("loginTokenAPI");

        // A null or empty id or token is only logged, and nothing is written.
        if (TextUtils.isEmpty(user_id) || TextUtils.isEmpty(LoginToken))
            Log.e(EncryptServiceV23,
                    "LoginResult is missing data, not saving the token");
        else {
            Context context = getApplicationContext();
            String key_name = BiometricOptInDialog.buildPreferenceKey(user_id);
            String encryptedLoginTokenString;
            String vector;

            try {
                SecretKey secretKey = getOrCreateSecretKey(key_name);
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                // No IV is passed, so the cipher must be queried with getIV after init to learn
                // the one the provider chose.
                cipher.init(Cipher.ENCRYPT_MODE, secretKey);

                byte[] encryptedLoginToken = cipher
                        .doFinal(LoginToken.getBytes());
                encryptedLoginTokenString = Base64.encodeToString(
                        encryptedLoginToken, Base64.DEFAULT);

                // The IV is not secret but is required to decrypt, so it is stored alongside the
                // ciphertext.
                vector = Base64.encodeToString(cipher.getIV(), Base64.DEFAULT);

                // Both strings go through one editor and a single apply, so the IV and ciphertext
                // are committed together and stay paired.
                SharedPreferences.Editor securePrefsEditor = AppPreferences
                        .getSecurePreferences().edit();
                securePrefsEditor.putString(EncryptServiceV23 + key_name, vector);
                securePrefsEditor.putString(key_name,
                        encryptedLoginTokenString).apply();
            } catch (UserNotAuthenticatedException e) {
                // Thrown when the keystore refuses the key until the user authenticates. It is
                // logged, and the null value skips the write at the end.
                encryptedLoginTokenString = null;

                Log.w(EncryptServiceV23, "failed to encrypt " + e.getMessage());
            }

            catch (KeyPermanentlyInvalidatedException e) {
                // Thrown when the key can no longer be used, for example after lock-screen
                // changes. It is logged, and nothing more is stored.
                encryptedLoginTokenString = null;

                Log.w(EncryptServiceV23, "failed to encrypt " + e.getMessage());

            }

            catch (CertificateException
                    | UnrecoverableKeyException
                    | InvalidAlgorithmParameterException e) {

                encryptedLoginTokenString = null;
                e.printStackTrace();
                Log.w(EncryptServiceV23, "failed to encrypt " + e.getMessage());

            }

            catch (KeyStoreException e) {
                encryptedLoginTokenString = null;
                e.printStackTrace();
            }

            catch (BadPaddingException | IllegalBlockSizeException
                    | NoSuchPaddingException | NoSuchAlgorithmException
                    | InvalidKeyException e) {

                encryptedLoginTokenString = null;
                Log.w(EncryptServiceV23, "failed to encrypt " + e.getMessage());
                // Unlike the other catches, this one rethrows unchecked. The exception leaves
                // onHandleIntent on the service's worker thread, and the final check is never
                // reached.
                throw new RuntimeException(e);

            }

            catch (NoSuchProviderException e) {
                encryptedLoginTokenString = null;
                e.printStackTrace();
                Log.w(EncryptServiceV23, "failed to encrypt " + e.getMessage());

            }

            catch (IOException e) {
                encryptedLoginTokenString = null;
                e.printStackTrace();
                Log.w(EncryptServiceV23, "failed to encrypt " + e.getMessage());

            }
            // Only reached when no exception escaped. Every handled catch sets the string to null,
            // so only a completed encryption passes.
            if (TextUtils.isEmpty(encryptedLoginTokenString)) {
                Log.w(EncryptServiceV23, "failed to encrypt " + user_id);
            } else {
                // Writes the same ciphertext under the same key_name already written at 408.
                AppPreferences.getSecurePreferences().edit()
                        .putString(BiometricOptInDialog.buildPreferenceKey(user_id),
                                encryptedLoginTokenString).apply();

            }
        }
    }
}
