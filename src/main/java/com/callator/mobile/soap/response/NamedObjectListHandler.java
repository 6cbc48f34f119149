package com.callator.mobile.soap.response;

import com.callator.mobile.sdk.model.NamedObject;
import com.callator.mobile.sdk.model.ProfileAttribute;
import com.callator.mobile.soap.xmlhandler.CommonMessageHandler;

import org.xml.sax.Attributes;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads an answer that lists items (id, name attributes); an attribute item holds its values as
 * value elements.
 */
public class NamedObjectListHandler extends CommonMessageHandler {

    /**
     * These public lists are filled in document order, and the response passed in receives none of
     * them.
     */
    public final List<NamedObject> items = new ArrayList<NamedObject>();
    public final List<ProfileAttribute> attributes = new ArrayList<ProfileAttribute>();

    public NamedObjectListHandler(BaseSoapResponse response) {
        super(response);
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes a) {
        super.startElement(uri, localName, name, a);
        if (localName.equals("item")) {
            // id must be a number; if it is missing, Long.valueOf throws.
            items.add(new NamedObject(Long.valueOf(a.getValue("id")), a.getValue("name")));
        } else if (localName.equals("attribute")) {
            attributes.add(new ProfileAttribute(Long.valueOf(a.getValue("id")), a.getValue("name")));
        } else if (localName.equals("value") && !attributes.isEmpty()) {
            attributes.get(attributes.size() - 1).getValues().add(new NamedObject(Long.valueOf(a.getValue("id")), a.getValue("name")));
        }
    }
}
