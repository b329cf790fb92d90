/*
 * Checks EncryptUtils against known results: tokens are signed, then read back through the library
 * decoder or verityAndDecryptToken; AES output is compared with fixed Base64 strings both ways;
 * the dynamic key and md5 helpers are compared with fixed hex strings.
 */
package encrypt;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.IncorrectClaimException;
import com.auth0.jwt.exceptions.SignatureVerificationException;
import com.auth0.jwt.exceptions.TokenExpiredException;
import com.auth0.jwt.interfaces.DecodedJWT;
import org.junit.Test;

import java.security.InvalidKeyException;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

/**
 * EncryptUtils 测试, 期望值来自 md5sum 与 openssl enc -aes-128-ecb
 */
public class EncryptUtilsTest {

    /**
     * One HMAC-SHA256 instance both signs and verifies, so a test that passes a different secret
     * must fail.
     */
    private static final Algorithm ALGORITHM = Algorithm.HMAC256("secret");

    private static final Map<String, Object> INFOS = Collections.singletonMap("user", "tom");

    @Test
    public void token() {
        // Decoding here does not check the signature; it only reads the header key id and the
        // claims.
        DecodedJWT jwt = JWT.decode(EncryptUtils.token(ALGORITHM, Collections.singletonMap("kid", "k1"), "me", 60000L, INFOS));
        assertEquals("k1", jwt.getKeyId());
        assertEquals("me", jwt.getIssuer());
        // The expiry minus the issue time must equal the 60000 ms lifetime that was passed in.
        assertEquals(60000L, jwt.getExpiresAt().getTime() - jwt.getIssuedAt().getTime());
        assertEquals(INFOS, jwt.getClaim("info").asMap());
    }

    @Test
    public void verityAndDecryptToken() {
        String token = EncryptUtils.token(ALGORITHM, null, "me", 60000L, INFOS);
        assertEquals(INFOS, EncryptUtils.verityAndDecryptToken(token, ALGORITHM, "me"));
    }

    @Test
    public void verityRefusesOtherIssuerSecretAndExpired() {
        String token = EncryptUtils.token(ALGORITHM, null, "me", 60000L, INFOS);
        assertThrows(IncorrectClaimException.class, () -> EncryptUtils.verityAndDecryptToken(token, ALGORITHM, "other"));
        assertThrows(SignatureVerificationException.class, () -> EncryptUtils.verityAndDecryptToken(token, Algorithm.HMAC256("other"), "me"));
        // A negative lifetime puts the expiry a minute before the issue time, so the token is
        // already expired when it is made.
        String expired = EncryptUtils.token(ALGORITHM, null, "me", -60000L, INFOS);
        assertThrows(TokenExpiredException.class, () -> EncryptUtils.verityAndDecryptToken(expired, ALGORITHM, "me"));
    }

    @Test
    public void aes() throws Exception {
        assertEquals("OuM/JdwXOTKKhkzi5AT/LA==", EncryptUtils.aesEncrypt("1234567890abcdef", "hello"));
        assertEquals("hello", EncryptUtils.aesDecrypt("1234567890abcdef", "OuM/JdwXOTKKhkzi5AT/LA=="));
        // A 5-byte key is not a valid AES key length, so the cipher rejects it.
        assertThrows(InvalidKeyException.class, () -> EncryptUtils.aesEncrypt("short", "hello"));
    }

    @Test
    public void aesDynamic() throws Exception {
        // The original text comes back when decryption gets the same public key, salt and
        // timestamp used to encrypt.
        assertEquals("GpmoHPpsbgwEqyeRP2Q/6w==", EncryptUtils.aesDynamicEncrypt("pub", "salt", 1700000000000L, "hello"));
        assertEquals("hello", EncryptUtils.aesDynamicDecrypt("pub", "salt", 1700000000000L, "GpmoHPpsbgwEqyeRP2Q/6w=="));
    }

    @Test
    public void dynamicKeyOddAndEvenTimeStamp() throws Exception {
        // Timestamps one millisecond apart, one even and one odd, give different 16-hex-digit
        // keys.
        assertEquals("45d7cf3bf5ae3c97", EncryptUtils.getDynamicKey("pub", "salt", 1700000000000L));
        assertEquals("0151ad2dd2c66b38", EncryptUtils.getDynamicKey("pub", "salt", 1700000000001L));
    }

    @Test
    public void md5() throws Exception {
        assertEquals("5d41402abc4b2a76b9719d911017c592", EncryptUtils.md5("hello"));
    }
}
