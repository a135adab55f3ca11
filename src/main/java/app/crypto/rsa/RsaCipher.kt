/*
 * Encrypts and decrypts UTF-8 text with RSA using PKCS#1 padding in ECB mode, with keys given as
 * Base64 strings and ciphertext carried as Base64. Each cipher method first builds a key with
 * loadPrivateKey or loadPublicKey. It then feeds the data to one Cipher in fixed-size slices,
 * calling doFinal once per slice and joining the outputs in a byte stream. The object keeps no
 * state between calls.
 */
package app.crypto.rsa

import android.annotation.TargetApi
import android.os.Build
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.security.KeyFactory
import java.security.PrivateKey
import java.security.PublicKey
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

/**
 * Rsa加密解密类
 */
object RsaCipher {

    /**
     * 加密
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    fun encryptWithPrivateKey(string: String, privateKey: String): String {
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING")
        cipher.init(Cipher.ENCRYPT_MODE, loadPrivateKey(privateKey))
        // Slicing works on UTF-8 bytes, so a multi-byte character may be split across two blocks.
        val data = string.toByteArray(Charsets.UTF_8)
        var offset = 0
        val buff = ByteArrayOutputStream()
        // 分段加密，每段最多117字节
        while (data.size - offset > 0) {
            val re: ByteArray
            // doFinal resets the cipher to its initialized state, so one instance serves every
            // slice. For example, 300 bytes are encrypted as slices of 117, 117 and 66 bytes,
            // giving three ciphertext blocks.
            if (data.size - offset >= 117) {
                re = cipher.doFinal(data, offset, 117)
                offset += 117
            } else {
                re = cipher.doFinal(data, offset, data.size - offset)
                offset = data.size
            }
            buff.write(re)
        }
        val encryptedData = buff.toByteArray()
        buff.close()
        // Base64.DEFAULT adds line breaks to long output, and decoding with DEFAULT accepts them.
        return Base64.encodeToString(encryptedData, Base64.DEFAULT)
    }

    /**
     * 解密
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    fun decryptWithPrivateKey(string: String, privateKey: String): String {
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING")
        cipher.init(Cipher.DECRYPT_MODE, loadPrivateKey(privateKey))
        var offset = 0
        val data = Base64.decode(string, Base64.DEFAULT)
        var re: ByteArray
        val buff = ByteArrayOutputStream()
        // 分段解密，每段最多256字节
        while (data.size - offset > 0) {
            // Each 256-byte slice is decrypted as one ciphertext block, so 512 bytes decrypt as
            // two blocks; a shorter tail is passed as one final slice.
            if (data.size - offset >= 256) {
                re = cipher.doFinal(data, offset, 256)
                offset += 256
            } else {
                re = cipher.doFinal(data, offset, data.size - offset)
                offset = data.size
            }
            buff.write(re)
        }
        buff.close()
        // UTF-8 decoding waits until all blocks are joined, so a character split across blocks
        // comes back whole.
        re = buff.toByteArray()
        return String(re, Charsets.UTF_8)
    }

    /**
     * 加密
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    fun encryptWithPublicKey(string: String, publicKey: String): String {
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING")
        // Slices the text the same way as encryptWithPrivateKey, but uses the key from
        // loadPublicKey.
        cipher.init(Cipher.ENCRYPT_MODE, loadPublicKey(publicKey))
        val data = string.toByteArray(Charsets.UTF_8)
        var offset = 0
        val buff = ByteArrayOutputStream()
        // 分段加密，每段最多117字节
        while (data.size - offset > 0) {
            val re: ByteArray
            if (data.size - offset >= 117) {
                re = cipher.doFinal(data, offset, 117)
                offset += 117
            } else {
                re = cipher.doFinal(data, offset, data.size - offset)
                offset = data.size
            }
            buff.write(re)
        }
        val encryptedData = buff.toByteArray()
        buff.close()
        return Base64.encodeToString(encryptedData, Base64.DEFAULT)
    }

    /**
     * 解密
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    fun decryptWithPublicKey(string: String, publicKey: String): String {
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING")
        // Slices the data the same way as decryptWithPrivateKey, but uses the key from
        // loadPublicKey.
        cipher.init(Cipher.DECRYPT_MODE, loadPublicKey(publicKey))
        var offset = 0
        val data = Base64.decode(string, Base64.DEFAULT)
        var re: ByteArray
        val buff = ByteArrayOutputStream()
        // 分段解密，每段最多256字节
        while (data.size - offset > 0) {
            if (data.size - offset >= 256) {
                re = cipher.doFinal(data, offset, 256)
                offset += 256
            } else {
                re = cipher.doFinal(data, offset, data.size - offset)
                offset = data.size
            }
            buff.write(re)
        }
        buff.close()
        re = buff.toByteArray()
        return String(re, Charsets.UTF_8)
    }

    /**
     * 得到私钥
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    fun loadPrivateKey(privateKey: String): PrivateKey {
        // Expects Base64 of a PKCS#8 DER key. Bad Base64 makes decode throw
        // IllegalArgumentException, and a bad key makes generatePrivate throw
        // InvalidKeySpecException.
        val decoded =
            Base64.decode(privateKey, Base64.DEFAULT)
        val keySpec = PKCS8EncodedKeySpec(decoded)
        val keyFactory = KeyFactory.getInstance("RSA")
        return keyFactory.generatePrivate(keySpec)
    }

    /**
     * 得到公钥
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    fun loadPublicKey(publicKey: String): PublicKey {
        // Base64编码的公钥
        val decoded =
            Base64.decode(publicKey, Base64.DEFAULT)
        // Expects Base64 of an X.509 SubjectPublicKeyInfo DER key, and fails in the same ways as
        // loadPrivateKey.
        return KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(decoded))
    }
}
