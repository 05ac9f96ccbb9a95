package se.lornedor.give.model;

/**
 * A region of the sign-up and log-in spinners: its country, flag and calling code.
 */
public class Region {

	private String countryCode;
	private String flagName;
	private String countryName;
	private String currency;
	private String callingCode;

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	// The flag drawable is "flag_" plus this name in lower case.
	public String getFlagName() {
		return flagName;
	}

	public void setFlagName(String flagName) {
		this.flagName = flagName;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getCallingCode() {
		return callingCode;
	}

	public void setCallingCode(String callingCode) {
		this.callingCode = callingCode;
	}
}
