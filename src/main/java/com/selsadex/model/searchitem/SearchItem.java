/*
 * Holds one search result with its places: each SearchItem has a list of Location, and each
 * Location has a list of LocationWorkingHour slots. The nested types are static and Serializable,
 * so writing an item also writes its locations, their hours and its person contacts in one object
 * graph.
 */
package com.selsadex.model.searchitem;

import com.selsadex.model.PersonContact;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One result of the master search (doctor, hospital, lab, pharmacy, ambulance or blood bank).
 * Items are written to internal storage, so everything they hold is Serializable.
 */
public class SearchItem implements Serializable {

	/**
	 * Fixed at 1, so stored items still load after compatible field changes; an incompatible
	 * change makes the old files fail to load.
	 */
	private static final long serialVersionUID = 1L;

	private long id;
	private String name;
	private String area;
	/**
	 * Latitude and longitude are kept as text, exactly as they are passed to the setters.
	 */
	private String latitude;
	private String longitude;
	private String locationName;
	private String email;
	private boolean hasPhoto;
	private boolean verified;
	private double distance;
	/**
	 * Set on its own and not derived from locationList.
	 */
	private int locationCount;
	/**
	 * The getter hands out this array itself, so a caller's changes show in the item.
	 */
	private byte[] imageBytes;
	private String isDeleted;
	/**
	 * Null until setLocationList is called.
	 */
	private ArrayList<Location> locationList;
	/**
	 * Protected so that subclasses can fill it. PersonContact must be Serializable as well, or
	 * writing the item throws NotSerializableException.
	 */
	protected ArrayList<PersonContact> personContacts;

	/**
	 * A place where the item (or the doctor) works, with its working hours.
	 */
	public static class Location implements Serializable {

		/**
		 * Each nested class keeps its own version number, because each is serialized as a separate
		 * class.
		 */
		private static final long serialVersionUID = 1L;

		private int locationId;
		private String locationName;
		private String userId;
		private String city;
		private String state;
		private String country;
		private String zipcode;
		private String street;
		private String area;
		/**
		 * Null until setWorkingHours is called.
		 */
		private ArrayList<LocationWorkingHour> workingHours;

		/**
		 * One working slot on a weekday (1 = Monday ... 7 = Sunday); times are in
		 * "dd MMM, yyyy hh:mm:ss a".
		 */
		public static class LocationWorkingHour implements Serializable {

			private static final long serialVersionUID = 1L;

			private int weekday;
			private String userId;
			private int locationId;
			private String workingHoursTypeId;
			private boolean isHoliday;
			/**
			 * Kept as text in the format above and not parsed here.
			 */
			private String fromTime;
			private String toTime;

			/**
			 * All seven values are set only here. The class has no setters, so a slot is changed
			 * by replacing it in the list.
			 */
			public LocationWorkingHour(int weekday, String userId, int locationId,
					String workingHoursTypeId, boolean isHoliday, String fromTime, String toTime) {
				this.weekday = weekday;
				this.userId = userId;
				this.locationId = locationId;
				this.workingHoursTypeId = workingHoursTypeId;
				this.isHoliday = isHoliday;
				this.fromTime = fromTime;
				this.toTime = toTime;
			}

			public int getWeekday() {
				return weekday;
			}

			public String getFromTime() {
				return fromTime;
			}

			public String getToTime() {
				return toTime;
			}
		}

		public int getLocationId() {
			return locationId;
		}

		public void setLocationId(int locationId) {
			this.locationId = locationId;
		}

		public String getLocationName() {
			return locationName;
		}

		public void setLocationName(String locationName) {
			this.locationName = locationName;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public ArrayList<LocationWorkingHour> getWorkingHours() {
			return workingHours;
		}

		public void setWorkingHours(ArrayList<LocationWorkingHour> workingHours) {
			this.workingHours = workingHours;
		}

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public String getState() {
			return state;
		}

		public void setState(String state) {
			this.state = state;
		}

		public void setCountry(String country) {
			this.country = country;
		}

		public void setZipcode(String zipcode) {
			this.zipcode = zipcode;
		}

		public String getStreet() {
			return street;
		}

		public void setStreet(String street) {
			this.street = street;
		}

		public String getArea() {
			return area;
		}

		public void setArea(String area) {
			this.area = area;
		}
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public boolean isHasPhoto() {
		return hasPhoto;
	}

	public void setHasPhoto(boolean hasPhoto) {
		this.hasPhoto = hasPhoto;
	}

	public boolean isVerified() {
		return verified;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public int getLocationCount() {
		return locationCount;
	}

	public void setLocationCount(int locationCount) {
		this.locationCount = locationCount;
	}

	public byte[] getImageBytes() {
		return imageBytes;
	}

	public void setImageBytes(byte[] imageBytes) {
		this.imageBytes = imageBytes;
	}

	public void setIsDeleted(String isDeleted) {
		this.isDeleted = isDeleted;
	}

	public ArrayList<Location> getLocationList() {
		return locationList;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show in the item.
	 */
	public void setLocationList(ArrayList<Location> locationList) {
		this.locationList = locationList;
	}

	public ArrayList<PersonContact> getPersonContacts() {
		return personContacts;
	}

	public void setPersonContacts(ArrayList<PersonContact> personContacts) {
		this.personContacts = personContacts;
	}
}
