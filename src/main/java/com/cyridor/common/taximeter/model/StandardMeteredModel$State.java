package com.cyridor.common.taximeter.model;

/**
 * Progress of one StandardMeteredModel through its stages.
 */
public class StandardMeteredModel$State {
    // pulses left in the currently purchased block
    long availablePulses;

    // total pulses consumed so far
    long consumedPulses;

    // stage the next pulses are charged at
    StandardMeteredModel$PulseStage curPulseStage;
}
