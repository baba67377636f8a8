// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

import org.json.JSONObject;

/**
 * A postal address. JSON: id, label, addressType (AddressType name), countryId, state, city,
 * line1, line2, postalCode, lat, lng, orgId, orgName.
 */
public class Address extends CkBase {
    public enum AddressType {
        _home_,
        _work_,
        _delivery_,
        _pickup_,
        _other_
    }

    public Address(JSONObject data) {
        super(data);
    }

    public int Id() {
        return i("id");
    }

    public String Label() {
        return s("label");
    }

    public AddressType AddressType() {
        return en(AddressType.class, "addressType", AddressType._other_);
    }

    public String CountryId() {
        return s("countryId");
    }

    public String State() {
        return s("state");
    }

    public String City() {
        return s("city");
    }

    public String Line1() {
        return s("line1");
    }

    public String Line2() {
        return s("line2");
    }

    public String PostalCode() {
        return s("postalCode");
    }

    public double Lat() {
        return d("lat");
    }

    public double Lng() {
        return d("lng");
    }

    public int OrgId() {
        return i("orgId");
    }

    public String OrgName() {
        return s("orgName");
    }
}
