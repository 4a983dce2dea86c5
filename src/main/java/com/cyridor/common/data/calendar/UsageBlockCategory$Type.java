/*
 * The four type values a usage block category can take.
 */
package com.cyridor.common.data.calendar;

public enum UsageBlockCategory$Type { always, before, between, after }
