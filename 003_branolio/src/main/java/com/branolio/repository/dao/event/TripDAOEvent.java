/*
 * Carries a Trip with at most one related Project or Item to TripDAOListener callbacks; getSource
 * returns the Trip in every constructor.
 */
package com.branolio.repository.dao.event;

import com.branolio.data.Item;
import com.branolio.data.Project;
import com.branolio.data.Trip;

import java.util.EventObject;

public class TripDAOEvent extends EventObject {
	
	private Project project;
	private Item item;
	private Trip trip;
	
	public TripDAOEvent(Trip trip) {
		super(trip);
		this.trip = trip;
	}
	
	/**
	 * The project is kept only for getProject; a null project is accepted, while a null trip
	 * throws IllegalArgumentException.
	 */
	public TripDAOEvent(Project project, Trip trip) {
		super(trip);
		this.trip = trip;
		this.project = project;
	}
	
	/**
	 * Project stays null here; only getItem reports the related object.
	 */
	public TripDAOEvent(Item item, Trip trip) {
		super(trip);
		this.trip = trip;
		this.item = item;
	}
	
	public Project getProject() {
		return project;
	}
	
	public Item getItem() {
		return item;
	}
	
	public Trip getTrip() {
		return trip;
	}

}
