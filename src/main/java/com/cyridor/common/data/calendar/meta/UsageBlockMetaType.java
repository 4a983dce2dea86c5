package com.cyridor.common.data.calendar.meta;

/**
 * Kind of a usage block meta; serialized by constant name.
 */
public enum UsageBlockMetaType { driver_conduct, hours_of_service, permit }
