/*
 * Holds one transaction record, built from a JSON object string or an Android Parcel and written
 * back to a Parcel. fromJson copies each non-null key into its field and passes nested payment,
 * preauthorization and client objects to those types' own fromJson. It rejects input with no known
 * key at all, and listFromJson applies fromJson to each element of a JSON array. writeToParcel and
 * readFromParcel must keep the same field order, because a Parcel is read back by position.
 */
package com.belvivio.android.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.belvivio.android.service.TransactionCreator;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Transaction implements Parcelable {

	private String id;
	
	/**
	 * Kept as the JSON string, unlike originAmount, which is read as an int.
	 */
	private String amount;
	
	private int originAmount;
	
	private int responseCode;
	
	private String currency;
	
	private String status;
	
	private String description;
	
	/**
	 * Crosses a Parcel as the int 1 or 0.
	 */
	private boolean livemode;
	
	/**
	 * Built from a JSON number that Date(long) takes as milliseconds since the epoch; for example,
	 * 0 gives the epoch itself.
	 */
	private Date createdAt;
	
	private Date updatedAt;
	
	private Payment payment;
	
	private Preauthorization preauthorization;
	
	private Client client;
	
	/**
	 * Android looks this field up by name to recreate Transaction objects from a Parcel.
	 */
	public static final Parcelable.Creator<Transaction> CREATOR = new TransactionCreator();
	
	/**
	 * The Parcel must be positioned at data that writeToParcel produced, or every later field is
	 * read out of step.
	 */
	public Transaction( Parcel in ) {
		readFromParcel( in );
	}
	
	/**
	 * Used by fromJson, so fields not found in the JSON keep their defaults: null, 0 or false.
	 */
	private Transaction() {}
	
	@Override
	public int describeContents() {
		// Zero means the flattened form holds no file descriptors.
		return 0;
	}
	
	@Override
	public void writeToParcel( Parcel dest, int flags ) {
		// Each write here has a matching read in readFromParcel in the same position, so adding or
		// reordering a field means changing both.
		dest.writeString( id );
		dest.writeString( amount );
		dest.writeInt( originAmount );
		dest.writeInt( responseCode );
		dest.writeString( currency );
		dest.writeString( this.status );
		dest.writeString( description );
		dest.writeInt( this.livemode ? 1:0 );
		// createdAt and updatedAt may be null, for example when the JSON held no such timestamp.
		dest.writeValue( createdAt );
		dest.writeValue( updatedAt );
		// Nested objects are written with flags 0 and read back with their own class loaders.
		dest.writeParcelable( payment, 0 );
		dest.writeParcelable( preauthorization, 0 );
		dest.writeParcelable( client, 0 );
	}
	
	/**
	 * Overwrites every field, in the exact order writeToParcel wrote them.
	 */
	public void readFromParcel( Parcel in ) {
		this.id = in.readString();
		this.amount = in.readString();
		this.originAmount = in.readInt();
		this.responseCode = in.readInt();
		this.currency = in.readString();
		this.status = in.readString();
		this.description = in.readString();
		// Any non-zero int reads as true.
		this.livemode = in.readInt()!=0;
		// Dates travel as values that may be null and come back as new Date instances.
		this.createdAt = (Date) in.readValue( Date.class.getClassLoader() );
		this.updatedAt = (Date) in.readValue( Date.class.getClassLoader() );
		this.payment = in.readParcelable( Payment.class.getClassLoader() );
		this.preauthorization = in.readParcelable( Preauthorization.class.getClassLoader() );
		this.client = in.readParcelable( Client.class.getClassLoader() );
	}
	
	public String getId() {
		return id;
	}
	
	public String getAmount() {
		return amount;
	}
	
	public int getOriginAmount() {
		return originAmount;
	}
	
	public int getResponseCode() {
		return responseCode;
	}
	
	public String getCurrency() {
		return currency;
	}
	
	public String getStatus() {
		return status;
	}
	
	public String getDescription() {
		return description;
	}
	
	public boolean getLivemode() {
		return livemode;
	}
	
	public Date getCreatedAt() {
		// Returns a copy, so a caller that changes the returned Date leaves the stored timestamp
		// unchanged.
		if( createdAt==null ) {
			return null;
		} else {
			return new Date( createdAt.getTime() );
		}
	}
	
	public Date getUpdatedAt() {
		if( updatedAt==null ) {
			return null;
		} else {
			return new Date( updatedAt.getTime() );
		}
	}
	
	public Payment getPayment() {
		return payment;
	}
	
	public Preauthorization getPreauthorization() {
		return preauthorization;
	}
	
	public Client getClient() {
		return client;
	}

	/**
	 * Fills this instance with the same per-key rules as fromJson, but a key that is absent or
	 * null leaves the current value in place rather than a default.
	 */
	private void populateFromJson( String json ) throws JSONException {
		boolean bMember = false;
		JSONObject jsonObj = new JSONObject( json );

		if( !jsonObj.isNull( "id" ) ) {

			this.id = jsonObj.getString( "id" );
			bMember = true;

		}

		if( !jsonObj.isNull( "amount" ) ) {

			this.amount = jsonObj.getString( "amount" );
			bMember = true;

		}

		if( !jsonObj.isNull( "origin_amount" ) ) {

			this.originAmount = jsonObj.getInt( "origin_amount" );
			bMember = true;

		}

		if( !jsonObj.isNull( "response_code" ) ) {

			this.responseCode = jsonObj.getInt( "response_code" );
			bMember = true;

		}

		if( !jsonObj.isNull( "currency" ) ) {

			this.currency = jsonObj.getString( "currency" );
			bMember = true;

		}

		if( !jsonObj.isNull( "status" ) ) {

			this.status = jsonObj.getString( "status" );
			bMember = true;

		}

		if( !jsonObj.isNull( "description" ) ) {

			this.description = jsonObj.getString( "description" );
			bMember = true;

		}

		if( !jsonObj.isNull( "livemode" ) ) {

			this.livemode = jsonObj.getBoolean( "livemode" );
			bMember = true;

		}

		if( !jsonObj.isNull( "created_at" ) ) {

			this.createdAt = new Date( jsonObj.getLong( "created_at" ) );
			bMember = true;

		}

		if( !jsonObj.isNull( "updated_at" ) ) {

			this.updatedAt = new Date( jsonObj.getLong( "updated_at" ) );
			bMember = true;

		}

		if( !jsonObj.isNull( "payment" ) ) {

			this.payment = Payment.fromJson( jsonObj.get( "payment" ).toString() );
			bMember = true;

		}

		if( !jsonObj.isNull( "preauthorization" ) ) {

			this.preauthorization = Preauthorization.fromJson( jsonObj.get( "preauthorization" ).toString() );
			bMember = true;

		}

		if( !jsonObj.isNull( "client" ) ) {

			this.client = Client.fromJson( jsonObj.get( "client" ).toString() );
			bMember = true;

		}

		if( !bMember ) {
			throw new JSONException( "Cannot parse Transaction, no matching fields found " );
		}

	}
	
	/**
	 * Parses one JSON object string into a new Transaction, one field per known key.
	 */
	public static Transaction fromJson( String json ) throws JSONException {
		
		Transaction transaction = new Transaction();
		
		// Becomes true once any known key holds a non-null value; for example, "{}" or {"foo":1}
		// leave it false and end in the exception below.
		boolean bMember = false;
		JSONObject jsonObj = new JSONObject( json );
		
		// isNull is true both for a missing key and for an explicit JSON null, so either case
		// skips the field.
		if( !jsonObj.isNull( "id" ) ) {
			
			transaction.id = jsonObj.getString( "id" );
			bMember = true;
			
		}

		if( !jsonObj.isNull( "amount" ) ) {
			
			transaction.amount = jsonObj.getString( "amount"  );
			bMember = true;
			
		}
		
		if( !jsonObj.isNull( "origin_amount" ) ) {
			
			// getInt throws a JSONException when the value cannot be read as an int, which aborts
			// the whole parse.
			transaction.originAmount = jsonObj.getInt( "origin_amount" );
			bMember = true;
			
		}
		
		if( !jsonObj.isNull( "response_code" ) ) {
			
			transaction.responseCode = jsonObj.getInt( "response_code" );
			bMember = true;
			
		}
		
		if( !jsonObj.isNull( "currency" ) ) {
			
			transaction.currency = jsonObj.getString( "currency" );
			bMember = true;
			
		}
		
		if( !jsonObj.isNull( "status" ) ) {
			
			transaction.status = jsonObj.getString( "status" );
			bMember = true;
			
		}
		
		if( !jsonObj.isNull( "description" ) ) {
			
			transaction.description = jsonObj.getString( "description" );
			bMember = true;
			
		}
		
		if( !jsonObj.isNull( "livemode" ) ) {
			
			transaction.livemode = jsonObj.getBoolean( "livemode" );
			bMember = true;
			
		}
		
		if( !jsonObj.isNull( "created_at" ) ) {
			
			// Milliseconds since the epoch; a value such as 1000 becomes one second past it.
			transaction.createdAt = new Date( jsonObj.getLong( "created_at" ) );
			bMember = true;
			
		}
		
		if( !jsonObj.isNull( "updated_at" ) ) {
			
			transaction.updatedAt = new Date( jsonObj.getLong( "updated_at" ) );
			bMember = true;
			
		}
		
		if( !jsonObj.isNull( "payment" ) ) {
			
			// The nested object is turned back into text and parsed again by Payment.fromJson; any
			// JSONException from there propagates out of this method.
			transaction.payment = Payment.fromJson( jsonObj.get( "payment" ).toString() );
			bMember = true;
			
		}
		
		if( !jsonObj.isNull( "preauthorization" ) ) {
			
			transaction.preauthorization = Preauthorization.fromJson( jsonObj.get( "preauthorization" ).toString() );
			bMember = true;
			
		}
		
		if( !jsonObj.isNull( "client" ) ) {
			
			transaction.client = Client.fromJson( jsonObj.get( "client" ).toString() );
			bMember = true;
			
		}
		
		// Keys with unknown names do not count, so an object holding only unrecognized keys fails
		// here.
		if( !bMember ) {
			throw new JSONException( "Cannot parse Transaction, no matching fields found " );
		}
		
		return transaction;
	}
	
	/**
	 * Returns a fixed-size list backed by an array, and "[]" gives an empty list. One element that
	 * fails fromJson aborts the whole list with its JSONException.
	 */
	public static Collection<Transaction> listFromJson( String json ) throws JSONException {
	
		JSONArray jsonTransactions = new JSONArray( json );
		
		Transaction[] jsonTransactionsArray = new Transaction[jsonTransactions.length()];
		
		for( int i = 0; i < jsonTransactionsArray.length; i++ ) {
			// Each element is turned back into a string and parsed as a single transaction, so
			// each one must be a JSON object with at least one known key.
			jsonTransactionsArray[i] = Transaction.fromJson( jsonTransactions.get( i ).toString() );
		}
		
		return Arrays.asList( jsonTransactionsArray );
	}

}
