/*
 * Mutable aggregate for one shop: its id, the digital editions, the beacon list and the service
 * status, each set independently through its own setter.
 */
package it.rcs.gazzettabar.model;

import com.belnodex.platform.bluetooth.BeaconInfo;

import java.util.ArrayList;

public class ShopInfoDto {

	private String shopId;
	private ArrayList<DigitalEditionDto> digitalEditions;
	/**
	 * Has a setter but no getter, so outside this class its contents show only through toString.
	 */
	private ArrayList<BeaconInfo> beacons;
	private ServiceDto service;

	public ShopInfoDto() { }

	public void setDigitalEditions(ArrayList<DigitalEditionDto> digitalEditions) {
		this.digitalEditions = digitalEditions;
	}

	public ArrayList<DigitalEditionDto> getDigitalEditions() {
		return digitalEditions;
	}

	public void setService(ServiceDto service) {
		this.service = service;
	}

	public ServiceDto getService() {
		return service;
	}

	public void setBeacons(ArrayList<BeaconInfo> beacons) {
		this.beacons = beacons;
	}


	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	/**
	 * The labels differ from the field names, and shopId is printed without quotes while the
	 * nested objects use their own toString.
	 */
	@Override
	public String toString() {
		return "ShopInfoDto{" +
				"shopId=" + shopId +
				", digitalEditionArrayList=" + digitalEditions +
				", beaconInfos=" + beacons +
				", serviceDto=" + service +
				'}';
	}
}
