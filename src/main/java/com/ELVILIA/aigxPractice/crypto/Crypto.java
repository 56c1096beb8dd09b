/*
 * Collects text in the static decodeData field through connectDecodeSte, then decode strips its
 * first four characters, Base64-decodes the rest and decrypts it with DES/CBC/PKCS5Padding into
 * UTF-8 text. The fields are static, so every instance shares one buffer. encode returns "true"
 * without using its arguments.
 */
package com.ELVILIA.aigxPractice.crypto;

import android.util.Base64;
import android.util.Log;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Crypto {//拼接后的数据经Base64解码并进行DES解密
    private static SecretKey key;
    static AlgorithmParameterSpec iv;
    public static String encodeData;
    public static String decodeData;

    public String encode(String src, String code) throws Exception {
        return "true";
    }
    public String decode() throws Exception {
        /**
         * 由密钥和初始化向量构造SecretKey与IV
         */
        byte[] keyStringBuf = "".getBytes();
        byte[] ivByte = "12345678".getBytes();
        DESKeySpec desKeySpec = new DESKeySpec(keyStringBuf);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        key = keyFactory.generateSecret(desKeySpec);
        iv = new IvParameterSpec(ivByte);
        /**
         *此处指定加密算法为DES，模式为cbc，补码方式为PKCS5Padding
         */
        Cipher decryptionCipher1 = Cipher.getInstance("DES/CBC/PKCS5Padding");
        decryptionCipher1.init(Cipher.DECRYPT_MODE, key, iv);

        // Throws StringIndexOutOfBoundsException when decodeData holds fewer than four characters,
        // and NullPointerException when it is null.
        String str = decodeData.substring(4);//去掉前4个字符
        byte[] str1 = str.getBytes();
        Log.d("str",str);
        byte[] encoded_str=Base64.decode(str1,Base64.DEFAULT);
        byte[] decryptionRes1 = decryptionCipher1.doFinal(encoded_str);
        // Clearing the buffer here lets the next sequence of appends start over; if doFinal
        // throws, the buffer keeps its contents.
        decodeData=null;
        String outputString = new String(decryptionRes1, "UTF-8");
        return outputString;
    }
    public boolean connectEncodeStr(String str){
        encodeData=encodeData+str;
        return true;
    }
    public boolean connectDecodeSte(String str){
        // When decodeData is null, concatenation yields the four characters "null" followed by
        // str.
        decodeData=decodeData+str;
        Log.d("", String.valueOf(decodeData.length()));
        return true;
    }
}
