/*
 * Supplies an AES/CBC/PKCS7 Cipher in encrypt mode, backed by an Android Keystore key that
 * requires user authentication, for fingerprint prompts. The constructor loads the keystore.
 * createFingerprintCipher calls initCipher, which fetches or generates the key under a fixed alias
 * and initialises the cipher. If the key has been permanently invalidated, the entry is deleted
 * and a fresh key is generated in one retry. Any failure ends with createFingerprintCipher
 * printing the exception and returning null.
 */
package com.zz2020.ztbclient.utils.common;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.support.annotation.RequiresApi;

import java.security.Key;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

/**
 *
 * 指纹设备密码加密解密类
 */
public class FingerprintCipher {

    static final String KEY_ALIAS = "com.zz2020.ztbclient.fingerprint.CipherHelper";

    static final String PROVIDER = "AndroidKeyStore";
    static final String ALGORITHM = KeyProperties.KEY_ALGORITHM_AES;
    static final String BLOCK_MODE = KeyProperties.BLOCK_MODE_CBC;
    static final String PADDING = KeyProperties.ENCRYPTION_PADDING_PKCS7;
    static final String TRANSFORMATION = ALGORITHM + "/" + BLOCK_MODE + "/" + PADDING;

    final KeyStore keyStore;

    public FingerprintCipher() throws Exception {
        keyStore = KeyStore.getInstance(PROVIDER);
        // AndroidKeyStore is loaded with null because it takes no input stream or password.
        keyStore.load(null);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public Cipher createFingerprintCipher() {
        Cipher cipher = null;
        try {
            cipher = initCipher(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cipher;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private Cipher initCipher(boolean retry) throws Exception {
        Key key = getOrCreateKey();
        Cipher cipher = Cipher
                .getInstance(FingerprintCipher.TRANSFORMATION);
        try {
            cipher.init(Cipher.ENCRYPT_MODE, key);
        } catch (KeyPermanentlyInvalidatedException e) {
            // Deleting the entry makes getOrCreateKey generate a new key on the retry. retry is
            // false the second time, so a repeated invalidation throws instead of recursing again.
            keyStore.deleteEntry(FingerprintCipher.KEY_ALIAS);
            if (retry) {
                return initCipher(false);
            } else {
                throw new Exception(
                        "Could not create the cipher for fingerprint authentication.",
                        e);
            }
        }
        return cipher;
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    private Key getOrCreateKey() throws Exception {
        if (!keyStore.isKeyEntry(KEY_ALIAS)) {
            generateKey();
        }
        return keyStore.getKey(FingerprintCipher.KEY_ALIAS, null);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void generateKey() throws Exception {
        KeyGenerator keyGenerator = KeyGenerator.getInstance(
                FingerprintCipher.ALGORITHM, FingerprintCipher.PROVIDER);
        // The key can be used only after the user authenticates. Changes to enrolled credentials
        // can permanently invalidate it, which is the case initCipher recovers from.
        keyGenerator
                .init(new KeyGenParameterSpec.Builder(
                        FingerprintCipher.KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT
                        | KeyProperties.PURPOSE_DECRYPT)
                                .setBlockModes(FingerprintCipher.BLOCK_MODE)
                                .setEncryptionPaddings(FingerprintCipher.PADDING)
                                .setUserAuthenticationRequired(true)
                                .build()
                );
        keyGenerator.generateKey();
    }

}
