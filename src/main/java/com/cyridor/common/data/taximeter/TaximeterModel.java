/*
 * Keeps the live meter readings for one job and tells a single listener about changes. Each setter
 * compares the new value with the stored one and calls the listener only when they differ, so
 * repeated identical updates raise no events. The two pulse counters are stored without any
 * notification. clear() goes through the setters, so it may fire several events in a row, and it
 * leaves currency, distance unit and names untouched.
 */
package com.cyridor.common.data.taximeter;

import java.util.Objects;

public class TaximeterModel{

	private long			jobId;

	public interface ChangeListener{
		public void onModelChange();
	}
	/**
	 * notifyChange calls this directly, so it must be non-null before any setter changes a value.
	 */
	private ChangeListener changeListener;

	private long			timeMillis					= 0;
	private String			currency					= "";
	private long			fareTimesThousand			= 0;
	private String			distanceUnit				= "";
	private double			distance					= 0;
	private String			tariffName					= "";
	private String			scheduleName				= "";
	private MovingState		movingState					= MovingState.STANDING_STILL;


	private double totalPulses;
	private double currentPurchasePulses;

	public enum MovingState{
		STANDING_STILL,
		MOVING,
	}

	public TaximeterModel(long job_id, ChangeListener changeListener){
		this.jobId = job_id;
		this.changeListener = changeListener;
	}

	private void notifyChange(){
		changeListener.onModelChange();
	}


	public long getJobId(){
		return jobId;
	}

	public long getTimeMillis(){
		return timeMillis;
	}

	public String getCurrency(){
		return currency;
	}

	public long getFareTimesThousand(){
		return fareTimesThousand;
	}

	public String getDistanceUnit(){
		return distanceUnit;
	}

	public double getDistance(){
		return distance;
	}

	public String getTariffName(){
		return tariffName;
	}

	public String getScheduleName(){
		return scheduleName;
	}


	public MovingState getMovingState(){
		return movingState;
	}

	/**
	 * Order is time, fare, distance, pulses, then moving state. Each notifying setter fires only
	 * if its value was not already the default, so clearing an already cleared model raises no
	 * events.
	 */
	public void clear(){
		setTime(0);
		setFare(0);
		setDistance(0);
		setTotalPulses(0);
		setCurrentPurchasePulses(0);
		setMovingState(MovingState.STANDING_STILL);
	}

	public void setJobId(long jobId){
		if(this.jobId != jobId){
			this.jobId = jobId;
			notifyChange();
		}
	}

	public void setTime(long time){
		if(this.timeMillis != time){
			this.timeMillis = time;
			notifyChange();
		}
	}

	public void setCurrency(String currency){
		// The comparison ignores case, so changing "eur" to "EUR" keeps the old spelling and
		// raises no event.
		if(!this.currency.equalsIgnoreCase(currency)){
			this.currency = currency;
			notifyChange();
		}
	}

	public void setFare(long ft){
		if(this.fareTimesThousand != ft){
			this.fareTimesThousand = ft;
			notifyChange();
		}
	}

	public void setDistanceUnit(String distUnit){
		if(!this.distanceUnit.equals(distUnit)){
			this.distanceUnit = distUnit;
			notifyChange();
		}
	}

	public void setDistance(float dist){
		if(this.distance != dist){
			this.distance = dist;
			notifyChange();
		}
	}

	public void setTariffName(String tariffName){
		// Objects.equals accepts null on either side, so the tariff name can be set to null and
		// back without throwing.
		if(!Objects.equals(this.tariffName, tariffName)){
			this.tariffName = tariffName;
			notifyChange();
		}
	}

	public void setScheduleName(String scheduleName){
		if(!this.scheduleName.equals(scheduleName)){
			this.scheduleName = scheduleName;
			notifyChange();
		}
	}

	public void setMovingState(MovingState movingState){
		if(!this.movingState.equals(movingState)){
			this.movingState = movingState;
			notifyChange();
		}
	}

	public double getTotalPulses(){
		return totalPulses;
	}

	public void setTotalPulses(double totalPulses){
		this.totalPulses = totalPulses;
	}
	
	public double getCurrentPurchasePulses(){
		return currentPurchasePulses;
	}

	public void setCurrentPurchasePulses(double currentPurchasePulses){
		this.currentPurchasePulses = currentPurchasePulses;
	}
}
