package com.telvetec.ralbetia.driver.event;

/**
 * Posted when the driver taps the call button to reach the dispatch line. It carries nothing.
 */
public class EventCallCentral {
}
