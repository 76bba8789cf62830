package mirevel.pay.module.utils.des;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** DES/ECB/PKCS5Padding，密文以十六进制书写 */
public class Des {
    private SecretKeySpec key;

    public void setKey(String strKey) {
        key = new SecretKeySpec(strKey.getBytes(StandardCharsets.UTF_8), "DES");
    }

    /** 十六进制密文解密为明文 */
    public String decrypt(String hex) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(HexFormat.of().parseHex(hex)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("无法解密[" + hex + "]", e);
        }
    }
}
