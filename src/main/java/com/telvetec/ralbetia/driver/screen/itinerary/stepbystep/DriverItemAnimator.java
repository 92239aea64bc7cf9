package com.telvetec.ralbetia.driver.screen.itinerary.stepbystep;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * Item animator of the legacy step-by-step card list; callers override the SimpleItemAnimator
 * hooks (onRemoveFinished...) to chain their own steps on the default animations.
 */
public class DriverItemAnimator extends DefaultItemAnimator {
}
