/*
 * Plain mutable holder pairing a URL with a name, filled through setters after the no-argument
 * constructor; toString prints both values in quotes, and a null prints as null.
 */
package it.rcs.gazzettabar.model;

public class DigitalEditionDto {

	private String url;
	private String name;

	public DigitalEditionDto() {
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "DigitalEditionDto{" +
                "url='" + url + '\'' +
                ", name='" + name + '\'' +
                '}';
	}
}
