/*
 * Holds a user's purchases and charges grouped by day in two lists. The constructors start every
 * list empty, so callers can add to them without null checks.
 */
package model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserLibrary {
	
	public static class Purchase {
		
		public String receipt;
		public Date date;
		public String title;
		public String store;
		public double amount;
	}
	
	/**
	 * One labelled day of charges; its list starts empty.
	 */
	public static class PurchaseDay {
		
		public String label;
		public List<Charge> charges;
		
		public PurchaseDay() {
			this.charges = new ArrayList<Charge>();
		}
	}

	public static class Charge {
		
		public Date date;
		public String note;
		public double amount;
	}

	// Datos

	public List<Purchase> purchases;
	/**
	 * Despite its name, this holds PurchaseDay groups, not games.
	 */
	public List<PurchaseDay> games;
	
	public UserLibrary() {
		
		this.games = new ArrayList<>();
		this.purchases = new ArrayList<>();
	}
}
