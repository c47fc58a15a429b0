/*
 * Builds SHA-1 hex digests, either of a single string or of a map turned into a canonical string.
 * SHA1_Maps sorts the keys and joins each key with its value, using no separators. It hashes the
 * bytes in the platform default charset and returns 40 uppercase hex characters. SHA1_String
 * hashes a string and returns 40 lowercase hex characters through byteToString.
 */
package meltavex.utils.sdk.tools;

import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SHA1SignUtils {

    /**
     * Example: {b=2, a=1} is hashed as "a1b2", and a null value adds the text "null". A missing
     * SHA-1 provider surfaces as a DigestException.
     */
    public static String SHA1_Maps(Map<String, Object> map) throws DigestException {
        String mapstr = getOrderByLexicographic(map);
        MessageDigest mMessageDigest = null;
        try {
            mMessageDigest = MessageDigest.getInstance("SHA-1");
            mMessageDigest.update(mapstr.getBytes());
            byte[] messageDigest = mMessageDigest.digest();
            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            // 字节数组转换为 十六进制 数
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF maps a signed byte to 0 to 255. Byte -1 gives "ff" and byte 10
                // gives "a", which is padded to "0a", so every byte yields exactly two characters.
                String shaHex = Integer.toHexString(messageDigest[i] & 0xFF);
                if (shaHex.length() < 2) {
                    hexString.append(0);
                }
                hexString.append(shaHex);
            }
            return hexString.toString().toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            throw new DigestException("签名错误！");
        }
    }

    /**
     * A null text throws NullPointerException at getBytes; the text is encoded in the platform
     * default charset.
     */
    public static String SHA1_String(final String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] digest = md.digest(text.getBytes());
            return byteToString(digest);// 调用工具方法
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);// 包装成运行时异常
        }
    }

    /**
     * 字节数组转换为小写十六进制字符串
     */
    private static String byteToString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                sb.append("0");
            }
            sb.append(hex);
        }
        // Always 40 lowercase characters for a SHA-1 digest, because toHexString already emits
        // lowercase.
        return sb.toString().toLowerCase();
    }

    /**
     * 对传入的Map键值对按照A-Z进行排序，排序,并拼接成String类型
     *
     * @param map 待排序的Map
     * @return String类型的结果字符串
     */
    private static String getOrderByLexicographic(Map<String, Object> map) {
        // Keys are ordered by String.compareTo, so uppercase sorts before lowercase ("B" before
        // "a"). A null key makes the sort throw NullPointerException.
        List<String> paramsName = lexicographicOrder(getParamsName(map));
        return splitParams(paramsName, map);
    }

    /**
     * 取出Map中所有key值,存入ArrayList
     *
     * @param map 待取key的Map
     * @return 取出的所有Key值存入ArrayList
     */
    private static List<String> getParamsName(Map<String, Object> map) {
        List<String> paramsName = new ArrayList<String>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            paramsName.add(entry.getKey());
        }
        return paramsName;
    }

    /**
     * 对传入的List进行排序,按照A-Z进行排序,并返回该List
     *
     * @param paramsList 待排序的key列表
     * @return 字符排序后的List
     */
    private static List<String> lexicographicOrder(List<String> paramsList) {
        // Sorts the given list in place and returns that same list.
        Collections.sort(paramsList);
        return paramsList;
    }

    /**
     * 按照key值的字母顺序拼接Map中的键值对
     *
     * @param paramsName 排序好的key列表
     * @param map        待拼接的原Map
     * @return 拼接好的String类型字符串
     */
    private static String splitParams(List<String> paramsName, Map<String, Object> map) {
        StringBuilder md5String = new StringBuilder();
        for (String name : paramsName) {
            md5String.append(name);
            // Scans the whole map for each key, so the work grows with the square of the entry
            // count. Map keys are unique, so each key appends exactly one value.
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                if (name.equals(entry.getKey())) {
                    md5String.append(String.valueOf(entry.getValue()));
                }
            }
        }
        return md5String.toString();
    }
}
