// A stand-in for the Baidu map SDK's com.baidu.mapapi.search.geocode.ReverseGeoCodeResult (no served jar):
// the address found for a point; province stays empty for a point abroad.
package com.baidu.mapapi.search.geocode;

public class ReverseGeoCodeResult
{
    private AddressComponent addressDetail;

    /**
     * Never set in this stub, so this is always null; the SDK fills it from the search.
     */
    public AddressComponent getAddressDetail()
    {
        return addressDetail;
    }

    public static class AddressComponent
    {
        public String province;
    }
}
