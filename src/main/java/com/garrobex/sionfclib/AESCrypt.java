/*
 * Encrypts and decrypts byte arrays in one call each using the javax.crypto AES cipher in CBC mode
 * with no padding. Every checked exception is logged through the static BasicChip logger and
 * printed, and the method then returns null instead of throwing.
 */
package com.garrobex.sionfclib;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESCrypt {

    public static final byte[] zeroBytes = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    public static final byte[] pattern12 = {1,2,1,2,1,2,1,2,1,2,1,2,1,2,1,2};
    public static final byte[] pattern1122 = {0x11,0x22,0x11,0x22,0x11,0x22,0x11,0x22,0x11,0x22,0x11,0x22,0x11,0x22,0x11,0x22};

    /**
     * The key must be a valid AES length (16, 24 or 32 bytes) and the IV must be 16 bytes. Because
     * there is no padding, the plaintext length must be a multiple of 16. For example, 20 bytes
     * raise IllegalBlockSizeException and the method returns null, while 32 bytes produce 32 bytes
     * of ciphertext. A new Cipher is built on each call, so no state carries over between calls.
     * The same key, IV and plaintext always give the same output.
     */
    static public byte[] encrypt(byte[] key, byte[] iv, byte[] plainText){
        byte[] cipherText = null;
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv));

            // In CBC mode each 16-byte block is XORed with the previous ciphertext block, and the
            // first block with the IV, before it is encrypted.
            cipherText = cipher.doFinal(plainText);
        } catch (NoSuchAlgorithmException e) {
            BasicChip.logger.putt("AESCrypt. encrypt. NoSuchAlgorithmException %s\n",e.getMessage());
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            BasicChip.logger.putt("AESCrypt. encrypt. NoSuchPaddingException %s\n",e.getMessage());
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            BasicChip.logger.putt("AESCrypt. encrypt. InvalidKeyException %s\n",e.getMessage());
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            BasicChip.logger.putt("AESCrypt. encrypt. IllegalBlockSizeException %s\n",e.getMessage());
            e.printStackTrace();
        } catch (BadPaddingException e) {
            BasicChip.logger.putt("AESCrypt. encrypt. BadPaddingException %s\n",e.getMessage());
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            BasicChip.logger.putt("AESCrypt. encrypt. InvalidAlgorithmParameterException %s\n",e.getMessage());
            e.printStackTrace();
        }
        return cipherText;

    }

    /**
     * Has the same length rules as encrypt. With no padding to strip, the output is exactly as
     * long as the input, and a wrong key or IV gives different bytes rather than an exception.
     */
    static public byte[] decrypt(byte[] key, byte[] iv, byte[] cipherText){
        byte[] plainText = null;
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv));
            plainText = cipher.doFinal(cipherText);
        } catch (NoSuchAlgorithmException e) {
            BasicChip.logger.putt("AESCrypt. decrypt. NoSuchAlgorithmException %s\n",e.getMessage());
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            BasicChip.logger.putt("AESCrypt. decrypt. NoSuchPaddingException %s\n",e.getMessage());
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            BasicChip.logger.putt("AESCrypt. decrypt. InvalidKeyException %s\n",e.getMessage());
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            BasicChip.logger.putt("AESCrypt. decrypt. IllegalBlockSizeException %s\n",e.getMessage());
            e.printStackTrace();
        } catch (BadPaddingException e) {
            BasicChip.logger.putt("AESCrypt. decrypt. BadPaddingException %s\n",e.getMessage());
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            BasicChip.logger.putt("AESCrypt. decrypt. InvalidAlgorithmParameterException %s\n",e.getMessage());
            e.printStackTrace();
        }
        return plainText;
    }
}
