/*
 * Offers a shared SecureRandom for random ints and longs, and an MD5 digest over a single shared
 * MessageDigest. If MD5 is unavailable the error is printed and the digest field stays null.
 */
package com.cyridor.devicetracker.datatypes;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

public class Digester
{

	public static Digester INSTANCE = new Digester();

	MessageDigest mMD5Digest = null;
	Random mRandom = null;

	public Digester()
	{
		try
		{
			mRandom = new SecureRandom();
			mMD5Digest = MessageDigest.getInstance( "MD5" );
		} catch( NoSuchAlgorithmException e )
		{
			System.err.println( e );
		}

	}

	public int getRandomInt()
	{
		return mRandom.nextInt();
	}

	public long getRandomLong()
	{
		return mRandom.nextLong();
	}


	/**
	 * Synchronised because the one MessageDigest instance keeps internal state; digest() returns
	 * the hash and resets it for the next caller.
	 */
	public synchronized byte[] getMD5Digest( byte[] data )
	{
		return mMD5Digest.digest( data );
	}



}
