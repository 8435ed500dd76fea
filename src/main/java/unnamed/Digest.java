package unnamed;

import org.bouncycastle.crypto.digests.MD5Digest;

/**
 * 摘要计算（MD5），供充值请求的 HMAC 与校验串使用
 */
public final class Digest {

    /**
     * MD5 of the first length1 bytes of part1 followed by the first length2 bytes of part2.
     */
    public byte[] digest(byte[] part1, int length1, byte[] part2, int length2) {
        MD5Digest md5 = new MD5Digest();
        md5.update(part1, 0, length1);
        md5.update(part2, 0, length2);
        byte[] out = new byte[md5.getDigestSize()];
        md5.doFinal(out, 0);
        return out;
    }

    /**
     * The order's check string: the hex MD5 of order number, amount and key, in that order.
     */
    public String sign(String orderNo, String amount, String key) {
        byte[] text = new StringBuffer().append(orderNo).append(amount).append(key).toString().getBytes();
        byte[] dgst = digest(text, text.length, new byte[0], 0);
        StringBuffer hex = new StringBuffer(dgst.length << 1);
        for (int i = 0; i < dgst.length; i++) {
            int k = dgst[i] & 0xFF;
            if (k < 0x10) {
                hex.append("0");
            }
            hex.append(Integer.toString(k, 16));
        }
        return hex.toString();
    }
}
