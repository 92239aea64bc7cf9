package com.telvetec.ralbetia.driver.event;

/**
 * Posted when the itinerary must go back to the start-service screen. It carries nothing.
 */
public class EventServiceStartedActionDone {
}
