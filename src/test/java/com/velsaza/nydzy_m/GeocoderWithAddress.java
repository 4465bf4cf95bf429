/*
 * A Robolectric shadow for every Geocoder: it reports a geocoder as present and answers each
 * reverse lookup with a single fixed Chinese-locale address placed at the queried coordinates.
 */
package com.velsaza.nydzy_m;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** A geocoder that knows one address, for every Geocoder the app makes. */
@Implements(Geocoder.class)
public class GeocoderWithAddress {

    /**
     * Only latitude and longitude vary; the place fields are constants, which MainActivityTest
     * relies on when it checks the district.
     */
    static Address address(double lat, double lng) {
        Address address = new Address(Locale.CHINA);
        address.setCountryName("中国");
        address.setAdminArea("北京市");
        address.setLocality("北京市");
        address.setSubLocality("东城区");
        address.setThoroughfare("东长安街");
        address.setLatitude(lat);
        address.setLongitude(lng);
        return address;
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return Collections.singletonList(address(latitude, longitude));
    }
}
