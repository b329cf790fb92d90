/*
 * Runs each EncryptUtils feature once on the joined command-line text with fixed secrets and keys,
 * printing each result next to its decoded or decrypted form.
 */
package encrypt;

import com.auth0.jwt.algorithms.Algorithm;

import java.util.Collections;

/**
 * 使用示例, 参数为要处理的文本
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // With no arguments the text is empty and is still processed.
        String text = String.join(" ", args);
        Algorithm algorithm = Algorithm.HMAC256("secret");
        String token = EncryptUtils.token(algorithm, null, "example", 60000L, Collections.singletonMap("text", text));
        System.out.println("token: " + token);
        System.out.println("info: " + EncryptUtils.verityAndDecryptToken(token, algorithm, "example"));
        String key = "1234567890abcdef";
        String aes = EncryptUtils.aesEncrypt(key, text);
        System.out.println("aes: " + aes + " -> " + EncryptUtils.aesDecrypt(key, aes));
        // Decryption is given the same timestamp as encryption.
        long timeStamp = System.currentTimeMillis();
        String dynamic = EncryptUtils.aesDynamicEncrypt("publicKey", "salt", timeStamp, text);
        System.out.println("aesDynamic: " + dynamic + " -> " + EncryptUtils.aesDynamicDecrypt("publicKey", "salt", timeStamp, dynamic));
        System.out.println("md5: " + EncryptUtils.md5(text));
    }
}
