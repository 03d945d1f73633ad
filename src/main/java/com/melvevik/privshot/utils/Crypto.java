package com.melvevik.privshot.utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds the RSA master key pair. The public key encrypts photos and may stay in memory; the private
 * key decrypts them and is loaded only with the user's code.
 * <p>
 * master.key: "PSMK", int version, int lock type, the X.509 public key, then the PBKDF2 salt, its
 * iteration count, the GCM IV and the PKCS#8 private key encrypted under the key derived from the
 * code; each byte array is preceded by its length.
 * <p>
 * A photo file: a PhotoHeader holding a fresh AES key encrypted with the master public key, then
 * the image encrypted with that AES key (GCM; the key is used once, so its IV is fixed).
 */
public class Crypto {
    public static final int LOCK_TYPE_PIN = 1;
    public static final int LOCK_TYPE_PASSWORD = 2;

    private static final int MASTER_KEY_VERSION = 1;
    private static final int PBKDF2_ITERATIONS = 20000;
    private static final String RSA = "RSA/ECB/OAEPWithSHA-1AndMGF1Padding";
    private static final String AES = "AES/GCM/NoPadding";
    private static final GCMParameterSpec PHOTO_IV = new GCMParameterSpec(128, new byte[12]);

    private static Crypto instance = null;

    public PublicKey mMasterPublicKey;
    public PrivateKey mMasterPrivateKey;
    /** LOCK_TYPE_PIN or LOCK_TYPE_PASSWORD, as read from or written to master.key. */
    public int mLockType;

    protected Crypto() {
    }

    public static synchronized Crypto getInstance() {
        if (instance == null) {
            instance = new Crypto();
        }
        return instance;
    }

    public void generateMasterKeys() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();
        mMasterPublicKey = keyPair.getPublic();
        mMasterPrivateKey = keyPair.getPrivate();
    }

    /**
     * Writes the loaded key pair, with the private key encrypted under the code. Both keys must be
     * in memory.
     */
    public void saveMasterKey(File file, String code, boolean isPin) throws GeneralSecurityException, IOException {
        if (mMasterPublicKey == null || mMasterPrivateKey == null) {
            throw new GeneralSecurityException("Master keys are not loaded");
        }
        SecureRandom random = new SecureRandom();
        byte[] salt = new byte[16];
        random.nextBytes(salt);
        byte[] iv = new byte[12];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance(AES);
        cipher.init(Cipher.ENCRYPT_MODE, deriveKey(code, salt, PBKDF2_ITERATIONS), new GCMParameterSpec(128, iv));
        byte[] encryptedPrivateKey = cipher.doFinal(mMasterPrivateKey.getEncoded());
        int lockType = isPin ? LOCK_TYPE_PIN : LOCK_TYPE_PASSWORD;

        file.getParentFile().mkdirs();
        try (DataOutputStream os = new DataOutputStream(new FileOutputStream(file))) {
            os.write("PSMK".getBytes());
            os.writeInt(MASTER_KEY_VERSION);
            os.writeInt(lockType);
            writeBytes(os, mMasterPublicKey.getEncoded());
            writeBytes(os, salt);
            os.writeInt(PBKDF2_ITERATIONS);
            writeBytes(os, iv);
            writeBytes(os, encryptedPrivateKey);
        }
        mLockType = lockType;
    }

    /**
     * Reads the public key and the lock type. Without reload, a key already in memory is kept and
     * the file is not read. A missing file throws FileNotFoundException.
     */
    public void loadMasterPublicKey(File file, boolean reload) throws GeneralSecurityException, IOException {
        if (!reload && mMasterPublicKey != null) {
            return;
        }
        try (DataInputStream is = new DataInputStream(new FileInputStream(file))) {
            readHeader(is);
            mLockType = is.readInt();
            mMasterPublicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(readBytes(is)));
        }
    }

    /**
     * Decrypts the private key with the code. A wrong code throws GeneralSecurityException and
     * leaves the private key unloaded.
     */
    public void loadMasterPrivateKey(File file, String code) throws GeneralSecurityException, IOException {
        try (DataInputStream is = new DataInputStream(new FileInputStream(file))) {
            readHeader(is);
            is.readInt();
            readBytes(is);
            byte[] salt = readBytes(is);
            int iterations = is.readInt();
            byte[] iv = readBytes(is);
            byte[] encryptedPrivateKey = readBytes(is);
            Cipher cipher = Cipher.getInstance(AES);
            cipher.init(Cipher.DECRYPT_MODE, deriveKey(code, salt, iterations), new GCMParameterSpec(128, iv));
            byte[] privateKey = cipher.doFinal(encryptedPrivateKey);
            mMasterPrivateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(privateKey));
        }
    }

    public boolean isMasterPublicKeyLoaded() {
        return mMasterPublicKey != null;
    }

    public boolean isMasterPrivateKeyLoaded() {
        return mMasterPrivateKey != null;
    }

    public void clearMasterPrivateKey() {
        mMasterPrivateKey = null;
    }

    /**
     * Encrypts the image into file. Only the master public key is needed.
     */
    public void savePhoto(byte[] image, File file) throws GeneralSecurityException, IOException {
        if (mMasterPublicKey == null) {
            throw new GeneralSecurityException("Master public key is not loaded");
        }
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(256);
        SecretKey aesKey = generator.generateKey();

        Cipher rsa = Cipher.getInstance(RSA);
        rsa.init(Cipher.ENCRYPT_MODE, mMasterPublicKey);
        PhotoHeader header = new PhotoHeader();
        header.mEncryptedAesKeyBytes = rsa.doFinal(aesKey.getEncoded());

        Cipher aes = Cipher.getInstance(AES);
        aes.init(Cipher.ENCRYPT_MODE, aesKey, PHOTO_IV);
        byte[] encrypted = aes.doFinal(image);
        try (DataOutputStream os = new DataOutputStream(new FileOutputStream(file))) {
            header.write(os);
            os.write(encrypted);
        }
    }

    /**
     * Returns the decrypted image. A null privateKey means the master private key.
     */
    public byte[] loadPhoto(File file, PrivateKey privateKey) throws GeneralSecurityException, IOException {
        PrivateKey key = privateKey != null ? privateKey : mMasterPrivateKey;
        if (key == null) {
            throw new GeneralSecurityException("Master private key is not loaded");
        }
        byte[] encrypted;
        PhotoHeader header = new PhotoHeader();
        try (DataInputStream is = new DataInputStream(new FileInputStream(file))) {
            header.read(is);
            encrypted = new byte[(int) file.length() - 12 - header.mEncryptedAesKeyBytes.length];
            is.readFully(encrypted);
        }
        Cipher rsa = Cipher.getInstance(RSA);
        rsa.init(Cipher.DECRYPT_MODE, key);
        SecretKey aesKey = new SecretKeySpec(rsa.doFinal(header.mEncryptedAesKeyBytes), "AES");
        Cipher aes = Cipher.getInstance(AES);
        aes.init(Cipher.DECRYPT_MODE, aesKey, PHOTO_IV);
        return aes.doFinal(encrypted);
    }

    private static SecretKey deriveKey(String code, byte[] salt, int iterations) throws GeneralSecurityException {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
        byte[] key = factory.generateSecret(new PBEKeySpec(code.toCharArray(), salt, iterations, 256)).getEncoded();
        return new SecretKeySpec(key, "AES");
    }

    private static void readHeader(DataInputStream is) throws IOException, GeneralSecurityException {
        byte[] magic = new byte[4];
        is.readFully(magic);
        if (!"PSMK".equals(new String(magic)) || is.readInt() != MASTER_KEY_VERSION) {
            throw new GeneralSecurityException("Not a master key file");
        }
    }

    private static void writeBytes(DataOutputStream os, byte[] bytes) throws IOException {
        os.writeInt(bytes.length);
        os.write(bytes);
    }

    private static byte[] readBytes(DataInputStream is) throws IOException {
        byte[] bytes = new byte[is.readInt()];
        is.readFully(bytes);
        return bytes;
    }
}
