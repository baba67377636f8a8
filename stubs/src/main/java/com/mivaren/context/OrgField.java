// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A custom profile field an organization defines for its members. JSON: id, title, type
 * (FieldType name), options ([String], for _text_enum_), required.
 */
public class OrgField extends CkBase {
    public enum FieldType {
        _unknown_,
        _boolean_,
        _date_,
        _number_,
        _text_,
        _text_enum_
    }

    public OrgField(JSONObject data) {
        super(data);
    }

    public int Id() {
        return i("id");
    }

    public String Title() {
        return s("title");
    }

    public FieldType Type() {
        return en(FieldType.class, "type", FieldType._unknown_);
    }

    public ArrayList<String> Options() {
        return strings("options");
    }

    public boolean IsRequired() {
        return b("required");
    }
}
