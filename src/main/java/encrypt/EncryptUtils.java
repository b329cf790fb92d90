/*
 * Builds and verifies signed JWTs whose payload sits in a single "info" claim, and does AES
 * encryption and decryption with Base64-coded ciphertext. The key can be given directly, or
 * derived per call from a public key, a salt and a timestamp by picking characters from their MD5
 * hex digest. Encrypting and decrypting with a derived key only round-trip when both sides pass
 * the same three inputs.
 */
package encrypt;

import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTCreator;
import com.auth0.jwt.JWTVerifier;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.interfaces.DecodedJWT;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Date;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtils {

    /**
     * 中间信息的key
     */
    private static final String TOKEN_INFO_KEY = "info";

    /**
     * 获取token
     *
     * @param algorithm  使用的算法
     * @param header     token头
     * @param issuer     签发人
     * @param expireTime token过期时间,单位毫秒
     * @param infos      token中间信息
     */
    public static String token(Algorithm algorithm, Map<String, Object> header, String issuer, Long expireTime, Map<String, Object> infos) {
        JWTCreator.Builder builder = JWT.create();
        builder.withHeader(header);
        builder.withIssuer(issuer);
        Date issueDate = new Date();
        // The expiry is the issue time plus expireTime in milliseconds, so 60000 gives a token
        // valid for one minute; a null expireTime fails on unboxing here.
        Date expireDate = new Date(issueDate.getTime() + expireTime);
        builder.withIssuedAt(issueDate);
        builder.withExpiresAt(expireDate);
        // The whole infos map goes under one claim name, which is how verityAndDecryptToken finds
        // it again.
        builder.withClaim(TOKEN_INFO_KEY, infos);
        return builder.sign(algorithm);
    }


    /**
     * 检验并解密信息
     *
     * @param token     token
     * @param algorithm 加密密钥
     * @param issuer    签发人
     */
    public static Map<String, Object> verityAndDecryptToken(String token, Algorithm algorithm, String issuer) {

        // Besides the signature and issuer, the library's verifier also checks the exp claim, so
        // expired tokens are rejected.
        JWTVerifier verifier = JWT.require(algorithm)
                .withIssuer(issuer)
                .build();
        // On a bad signature, wrong issuer or expiry, verify throws instead of returning.
        DecodedJWT decodedJwt = verifier.verify(token);
        return decodedJwt.getClaim(TOKEN_INFO_KEY).asMap();
    }

    /**
     * AES加密
     *
     * @param key     密钥
     * @param content 请求参数
     * @throws Exception
     */
    public static String aesEncrypt(String key, String content) throws Exception {
        return aes(key, content, Cipher.ENCRYPT_MODE);
    }

    /**
     * AES解密
     *
     * @param key     密钥
     * @param content 请求参数
     * @throws Exception
     */
    public static String aesDecrypt(String key, String content) throws Exception {
        return aes(key, content, Cipher.DECRYPT_MODE);
    }

    public static String aesDynamicEncrypt(String publicKey, String salt, long timeStamp, String content) throws Exception {
        return aesEncrypt(getDynamicKey(publicKey, salt, timeStamp), content);
    }

    public static String aesDynamicDecrypt(String publicKey, String salt, long timeStamp, String content) throws Exception {
        return aesDecrypt(getDynamicKey(publicKey, salt, timeStamp), content);
    }


    /**
     * 动态秘钥获取,根据时间戳获取动态秘钥
     *
     * @param publicKey 密钥
     * @param salt      盐
     * @param timeStamp 时间戳
     * @return String
     * @throws Exception
     */
    public static String getDynamicKey(String publicKey, String salt, long timeStamp) throws Exception {
        // The digest is 32 lowercase hex characters, and the timestamp is part of its input, so
        // each timestamp gives a different key.
        String md5 = md5(publicKey + timeStamp + salt);
        int keyLength = 16;
        char[] chars = new char[keyLength];
        for (int i = 0; i < keyLength; i++) {
            // An even timestamp takes the characters at even indices 0, 2, …, 30, and an odd one
            // takes 1, 3, …, 31; for example, at i=3 the index is 6 or 7.
            chars[i] = md5.charAt((int) (i * 2 + timeStamp % 2));
        }
        // The 16 ASCII hex characters become 16 UTF-8 bytes, which is an AES-128 key.
        return String.valueOf(chars);
    }

    private static String aes(String key, String content, int mode) throws Exception {
        boolean isEncrypt = mode == Cipher.ENCRYPT_MODE;
        byte[] contentBytes;
        String algorithm = "AES";
        Charset charset = StandardCharsets.UTF_8;
        if (isEncrypt) {
            contentBytes = content.getBytes(charset);
        } else {
            // Decryption expects Base64 text, the same form that encryption returns.
            contentBytes = Base64.getDecoder().decode(content);
        }
        // The key's UTF-8 bytes must number 16, 24 or 32, or cipher initialisation throws.
        SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(charset), algorithm);
        // The bare name "AES" leaves the mode and padding to the provider's default, so both ends
        // must use the same provider defaults.
        Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(mode, keySpec);
        byte[] result = cipher.doFinal(contentBytes);
        return isEncrypt ? Base64.getEncoder().encodeToString(result) : new String(result, charset);
    }


    private static final String[] CHARS = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};

    /**
     * md5 加密
     *
     * @param string string
     * @return String
     * @throws Exception
     */
    public static String md5(String string) throws Exception {
        try {
            MessageDigest md5 = MessageDigest.getInstance("md5");
            // getBytes() uses the platform default charset, so non-ASCII input may hash
            // differently on different machines.
            byte[] result = md5.digest(string.getBytes());
            StringBuilder sb = new StringBuilder(32);
            int h;
            int l;
            for (byte x : result) {
                // The byte widens to an int with sign extension, and the mask keeps only the high
                // nibble; for example, byte 0xAB gives h=10 and l=11, which appends "ab".
                h = 0x0f & (x >>> 4);
                l = 0x0f & x;
                sb.append(CHARS[h]).append(CHARS[l]);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
