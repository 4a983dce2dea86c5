package com.cyridor.devicetracker.tariff;

/**
 * Pricing contract for a ride measured in kilometres and minutes.
 */
public interface TariffInterface
{
    // whether a ride with the given no. of km and minutes is valid or not
    public boolean isTripValid(float km, float mins);

    // get the fare for a ride of the given no. of km, minutes, and wait minutes
    public float getFare(float km, float mins, float waitMins);

}
