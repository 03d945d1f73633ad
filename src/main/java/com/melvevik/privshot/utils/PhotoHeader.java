/*
 * Reads and writes the header of an encrypted photo file: the four bytes "PSPH", an int version,
 * an int key length, then that many encrypted AES key bytes. read expects exactly the layout write
 * produces.
 */
package com.melvevik.privshot.utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PhotoHeader {
    public byte[] mEncryptedAesKeyBytes;
    public int mVersion = 1;

    public void read(DataInputStream is) throws IOException {
        is.skipBytes(4); // PSPH
        mVersion = is.readInt();
        int keyLength = is.readInt();
        mEncryptedAesKeyBytes = new byte[keyLength];
        is.read(mEncryptedAesKeyBytes);
    }

    public void write(DataOutputStream os) throws IOException {
        os.write("PSPH".getBytes());
        os.writeInt(mVersion);
        os.writeInt(mEncryptedAesKeyBytes.length);
        os.write(mEncryptedAesKeyBytes);
    }
}
