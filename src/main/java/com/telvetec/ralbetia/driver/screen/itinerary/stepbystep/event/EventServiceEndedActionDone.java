package com.telvetec.ralbetia.driver.screen.itinerary.stepbystep.event;

/**
 * Tells the main screen that the driver's service has stopped. It carries nothing.
 */
public class EventServiceEndedActionDone {
}
