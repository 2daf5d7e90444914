/*
 * Mutable holder of a single status string, which toString prints in quotes.
 */
package it.rcs.gazzettabar.model;

public class ServiceDto {

	private String status;

	public ServiceDto() { }

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return "ServiceDto{" +
				"status='" + status + '\'' +
				'}';
	}
}
