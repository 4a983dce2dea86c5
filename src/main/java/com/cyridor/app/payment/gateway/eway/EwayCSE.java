/*
 * Encrypts short strings with RSA and PKCS#1 v1.5 type-2 padding, using BigInteger arithmetic
 * only. The constructor converts the base64 modulus and exponent to hex and then to BigInteger.
 * RSAEncrypt pads the text to the modulus length in bytes and raises it to the exponent modulo the
 * modulus. It returns the result as base64.
 */
package com.cyridor.app.payment.gateway.eway;

import java.math.BigInteger;
import java.security.SecureRandom;

public class EwayCSE
{
  /**
   * Standard base64 alphabet, used by both converters.
   */
  String b64map="ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
  char b64padchar='=';
  /**
   * int2char only ever indexes the first 16 characters, so it yields lowercase hex digits.
   */
  String BI_RM = "0123456789abcdefghijklmnopqrstuvwxyz";
  BigInteger modulus;
  BigInteger publicExponent;

  /**
   * A parse failure is only printed, leaving modulus null for RSAEncrypt to check.
   */
  public EwayCSE(String key)
  {
	  try
	  {
		  //throws NumberFormatException
		  modulus = new BigInteger(b64tohex(key), 16);
		  publicExponent = new BigInteger(b64tohex("AQAB"), 16);
	  }
	  catch (NumberFormatException e)
	  {
		  e.printStackTrace();
	  }
  }

  /**
   * Each base64 character holds 6 bits; k tracks where they fall in a 24-bit group so whole hex
   * nibbles come out. Example: "TQ==" gives T=19, which emits 4 with slop 3, then Q=16, which
   * emits (3<<2)|1 = d; the first '=' stops the loop, giving "4d".
   */
  private String b64tohex(String s)
  {
    String ret = "";
    int i;
    int k = 0; // b64 state, 0-3
    int slop = 0;
    for(i = 0; i < s.length(); ++i) {
      if(s.charAt(i) == b64padchar) break;
      int v = b64map.indexOf(s.charAt(i));
      if(v < 0) continue;
      if(k == 0) {
        ret += int2char(v >> 2);
        slop = v & 3;
        k = 1;
      }
      else if(k == 1) {
        ret += int2char((slop << 2) | (v >> 4));
        slop = v & 0xf;
        k = 2;
      }
      else if(k == 2) {
        ret += int2char(slop);
        ret += int2char(v >> 2);
        slop = v & 3;
        k = 3;
      }
      else {
        ret += int2char((slop << 2) | (v >> 4));
        ret += int2char(v & 0xf);
        k = 0;
      }
    }
    // A lone trailing character leaves 2 bits, written as one nibble shifted into its high end.
    if(k == 1)
      ret += int2char(slop << 2);
    return ret;
  }
  
  
  // convert a hex string to base64
  private String hex2b64(String h)
  {
    int i;
    int c;
    String ret = "";
    // Every 3 hex digits are 12 bits and become 2 base64 characters. Example: "4d" skips this
    // loop; 0x4d=77 then gives 77>>2=19 'T' and (77&3)<<4=16 'Q', padded to "TQ==".
    for(i = 0; i + 3 <= h.length(); i += 3) {
      String substr = h.substring(i, i+3);
      c = Integer.parseInt(substr, 16);
      ret += ""+b64map.charAt(c >> 6)+b64map.charAt(c & 63);
    }
    if(i+1 == h.length()) {
      String substr = h.substring(i,i+1);
      c = Integer.parseInt(substr, 16);
      ret += ""+b64map.charAt(c << 2);
    }
    else if(i+2 == h.length()) {
      String substr = h.substring(i,i+2);
      c = Integer.parseInt(substr, 16);
      ret += ""+b64map.charAt(c >> 2)+b64map.charAt((c & 3) << 4);
    }
    while((ret.length() & 3) > 0) ret += b64padchar;
    return ret;
  }
  
  // return character for integer
  private char int2char(int n)
  { return BI_RM.charAt(n); }
  
  public String RSAEncrypt(String plaintext)
  {
	  String b64 = null;
	  // The pad length is the modulus size in bytes, (bitLength+7)>>3, so a 2048-bit modulus gives
	  // 256.
	  if(modulus != null && publicExponent != null)
	  {
		//Pad with PKCS#1 v1.5 Padding
	    BigInteger m = pkcs1pad2(plaintext, (modulus.bitLength() + 7) >> 3);

	    if(m != null)
	    {
	      //PublicKey doPublic()
	      BigInteger c = RSADoPublic(m);
	      if(c != null)
	      {
	        String h = c.toString(16);
	        // toString(16) drops leading zeros; a "0" is prepended to odd lengths so hex2b64 works
	        // on whole bytes.
	        if((h.length() & 1) == 0) b64 = hex2b64(h); else b64 = hex2b64("0" + h);
	      }
	    }
	  }
	  else {
		  // With no key the result is empty; when padding refuses the text, b64 stays null.
		  b64 =  "";
	  }
	  
	  return b64;
  }
    
    
  // public key
  private BigInteger RSADoPublic(BigInteger x)
  { return x.modPow(publicExponent, modulus); }

  /**
   * Fills an n-byte block from the end backwards: message bytes, a zero, nonzero random bytes,
   * then 02 and 00. Example: n=256 with a 16-digit number puts the digits at 240..255 and the zero
   * at 239. The random pad fills 2..238, then ba[1]=2 and ba[0]=0. The length check counts
   * characters, requiring at least 11 bytes of overhead.
   */
  private BigInteger pkcs1pad2(String s, int n) {
    BigInteger ret;
    if(n < s.length() + 11) // TODO: fix for UTF-8
    {
      System.out.println("Message too long for RSA");
      ret = null;
    }
    else
    {
      byte[] ba = new byte[n];
      int i = s.length() - 1;
      while(i >= 0 && n > 0)
      {
        // Reads backwards one char at a time, writing each code point as 1, 2 or 3 UTF-8 bytes.
        int c = Character.codePointAt(s, i--);
        if(c < 128) // encode using utf-8
        {
        	n--;
          ba[n] = (byte) c;
        }
        else if((c > 127) && (c < 2048))
        {
        	n--;
        	ba[n] = (byte) ((c & 63) | 128);
        	n--;
        	ba[n] = (byte) ((c >> 6) | 192);
        }
        else
        {
        	n--;
        	ba[n] = (byte) ((c & 63) | 128);
        	n--;
        	ba[n] = (byte) (((c >> 6) & 63) | 128);
        	n--;
        	ba[n] = (byte) ((c >> 12) | 224);
        }
      }
      
      n--;
      ba[n] = 0;
      SecureRandom rng = new SecureRandom();
      byte[] x = new byte[1];
      // Pad bytes must be nonzero, so zero draws are retried; the loop stops when two bytes remain
      // for the header.
      while(n > 2)
      {
        // random non-zero pad
        x[0] = 0;
        while(x[0] == 0) rng.nextBytes(x);
        n--;
        ba[n] = x[0];
      }
      n--;
      ba[n] = 2;
      n--;
      ba[n] = 0;
      
      // The leading zero byte keeps the number positive and below the modulus.
      ret = new BigInteger(ba);
    }
    
    return ret;
  }
}
