package com.garsanex.offerwall;

/**
 * One offer of the offer list.
 */
public class OfferObj {
	/** Terms of the offer */
	public String terms;
	/** Title of the offer's window */
	public String windowTitle;
	/** Text of the offer's button */
	public String buttonText;
	/** Cost of the offer */
	public String cost;
	/** Name of the offered application */
	public String name;
	/** Address of the offered application */
	public String appURL;
	/** Address of its icon */
	public String iconURL;
	/** Description of the offer */
	public String description;
	/** Reward of the offer */
	public int amount;
	/** How often the offer may be shown */
	public int maxTimesToDisplay;
}
