/*
 * Encrypts strings with an RSA public key built from hex modulus and exponent strings, or with a
 * random 128-bit AES key generated per instance, returning Base64 text without line breaks. The
 * constructor chooses the supplied key parts or the built-in defaults, strips colons from the
 * modulus and generates the AES key. getSessionKey returns that same AES key in Base64, so output
 * of encryptAES belongs with the session key of the same instance. Each encrypt method returns an
 * empty string when encryption fails.
 */
package com.cyridor.app.payment.gateway.util;

import android.util.Base64;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class Encryptor
{
    // default RSA public key, hex encoded
    private String modulusString = "00:a9:c3:73:cf:38:47:23:4a:a1:16:57:96:91:45:d0:cb:82:d5:49:70:b8:ec:f4:20:ca:36:56:23:13:52:8d:9a:78:8b:91:2b:f2:1e:9b:b5:1e:f6:99:84:4c:2d:bb:f1:75:85:b2:5f:b3:67:05:2c:e0:55:6b:ae:15:28:2b:cc:f5:f9:de:28:aa:52:0c:57:b8:17:4f:6c:db:1b:03:41:76:1b:9d:cb:91:50:56:5b:63:3d:ea:aa:22:c4:1c:25:59:d5:12:a1:12:c6:db:a2:80:40:4c:f4:c8:90:3e:73:9d:2c:38:1c:ce:25:11:04:f1:67:9a:eb:98:54:43:f3:79:ff:17:3b:ec:28:82:8e:45:11:25:ac:75:9c:ae:17:5a:04:2a:03:9a:eb:73:c7:38:2e:b8:0a:c4:07:ea:f4:19:00:94:94:fa:c3:32:9f:8e:c1:90:a1:01:7e:09:94:37:93:2f:ce:dd:37:fe:91:03:a0:b9:3e:15:c4:0a:59:0c:41:7d:89:3a:78:cb:d3:64:26:a7:b9:d9:82:b5:4f:0c:26:02:13:b2:e4:91:05:73:3f:4f:58:36:af:e2:b0:fc:7a:63:12:38:11:3d:e8:16:81:db:50:61:15:34:4d:7d:1c:1a:a2:d7:74:d4:0a:fd:ac:3b:b1:42:1c:43:09";

    /**
     * Hex public exponent, parsed in encryptRSA as 65537.
     */
    private String publicExponentString = "010001";

    private KeyGenerator keyGen;
    private SecretKey secretKey;

    public Encryptor(String modulusString,String publicExponentString)
    {
        try
        {
        	// A null or empty argument keeps the default, so new Encryptor(null, "") uses both
        	// built-in values.
        	this.modulusString = (modulusString==null || modulusString.isEmpty()) ? this.modulusString:modulusString;
        	this.publicExponentString = (publicExponentString==null || publicExponentString.isEmpty()) ? this.publicExponentString:publicExponentString;
            // Colons are removed so BigInteger can parse the text in base 16, e.g. "0a:ff" becomes
            // "0aff".
            this.modulusString = this.modulusString.replaceAll(":","");
            // If AES is unavailable, secretKey stays null and getSessionKey returns null.
            keyGen = KeyGenerator.getInstance("AES");
            keyGen.init(128);
            secretKey = keyGen.generateKey();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
    }

    public String encryptRSA(String data)
    {
    	try
    	{
	        // String.getBytes uses the platform default charset, so the bytes encrypted depend on
	        // it.
	        byte[] dataToEncrypt = data.getBytes();
	        // The key is rebuilt from the strings on every call; a malformed hex string throws
	        // here and ends in the empty-string return.
	        BigInteger modulus = new BigInteger(modulusString, 16);
	        BigInteger publicExponent = new BigInteger(publicExponentString, 16);
	        RSAPublicKeySpec rsaPublicKeySpec = new RSAPublicKeySpec(modulus, publicExponent);
	        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PublicKey pubKey = keyFactory.generatePublic(rsaPublicKeySpec);
        	Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, pubKey);
			byte[] encryptedBytes = cipher.doFinal(dataToEncrypt);
	        
	        return new String(Base64.encode(encryptedBytes, Base64.NO_WRAP));
    	}
		catch (Exception e)
		{
			e.printStackTrace();
			// An empty string signals any failure, including bad key strings or input the cipher
			// rejects.
			return "";
		}
    }

    public String encryptAES(String data)
    {
        try
        {
            // Requires the constructor to have generated secretKey; a NullPointerException from a
            // null key is not among the caught types and propagates.
            SecretKeySpec key = new SecretKeySpec(secretKey.getEncoded(), "AES");
            // PKCS5 padding rounds output up to whole 16-byte blocks, so a 5-byte input gives 16
            // bytes, which is 24 Base64 characters.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] encryptedBytes = cipher.doFinal(data.getBytes());
            return new String(Base64.encode(encryptedBytes, Base64.NO_WRAP));
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchPaddingException e)
        {
            e.printStackTrace();
        }
        catch (InvalidKeyException e)
        {
            e.printStackTrace();
        }
        catch (IllegalBlockSizeException e)
        {
            e.printStackTrace();
        }
        catch (BadPaddingException e)
        {
            e.printStackTrace();
        }
        return "";
    }

    public String getSessionKey()
    {
        if(secretKey!=null)
        {
            // The 128-bit key is 16 bytes, which encodes to 24 Base64 characters.
            return new String(Base64.encode(secretKey.getEncoded(), Base64.NO_WRAP));
        }
        return null;
    }
}
