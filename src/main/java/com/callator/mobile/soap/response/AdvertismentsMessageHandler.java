package com.callator.mobile.soap.response;

import com.callator.mobile.model.ad.AdGroup;
import com.callator.mobile.model.ad.trigger.AdTriggerType;
import com.callator.mobile.model.eocrules.NumberAdRule;
import com.callator.mobile.soap.element.AdDeliveryElement;
import com.callator.mobile.soap.element.DayPartElement;
import com.callator.mobile.soap.xmlhandler.CommonMessageHandler;

import org.xml.sax.Attributes;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Reads a getAdverts answer: allowedTrigger, terminatedCampaignId, adGroup (id, unit, freq
 * attributes), numberAdRule (number, rule) and adDelivery elements. An adDelivery holds one element
 * per delivery field, dayPart (start, end), adTriggerType (value and the trigger's settings as
 * attributes) and content (the JSON of its files).
 */
public class AdvertismentsMessageHandler extends CommonMessageHandler {

    private final AdvertismentsMessageResponse response;
    private AdDeliveryElement delivery;

    public AdvertismentsMessageHandler(AdvertismentsMessageResponse response) {
        super(response);
        this.response = response;
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) {
        // The common handler sees every start tag first, before the cases below.
        super.startElement(uri, localName, name, attributes);
        if (localName.equals("adDelivery")) {
            // A new adDelivery replaces any delivery still open, and that earlier delivery is
            // never added to the response.
            delivery = new AdDeliveryElement();
        } else if (localName.equals("dayPart") && delivery != null) {
            // start and end must both be present as integers, or parseInt throws and the parse
            // fails.
            delivery.getDayParts().add(new DayPartElement(Integer.parseInt(attributes.getValue("start")),
                    Integer.parseInt(attributes.getValue("end"))));
        } else if (localName.equals("adTriggerType") && delivery != null) {
            AdTriggerType trigger = new AdTriggerType(Integer.parseInt(attributes.getValue("value")));
            for (int i = 0; i < attributes.getLength(); i++) {
                String attr = attributes.getLocalName(i);
                if (!attr.equals("value")) {
                    // Every attribute except value goes to the trigger field of the same name, and
                    // activeAfterSmsIn maps to isActiveAfterSmsIn. A name with no matching field
                    // is ignored.
                    FieldSetter.set(trigger, attr.equals("activeAfterSmsIn") ? "isActiveAfterSmsIn" : attr, attributes.getValue(i));
                }
            }
            delivery.getAdTriggerTypes().add(trigger);
        } else if (localName.equals("adGroup")) {
            AdGroup group = new AdGroup();
            group.setId(attributes.getValue("id"));
            group.setUnit(attributes.getValue("unit"));
            // freq must be an integer; if it is missing, parseInt throws.
            group.setFreq(Integer.parseInt(attributes.getValue("freq")));
            response.adGroups.add(group);
        } else if (localName.equals("numberAdRule")) {
            response.numberAdRules.add(new NumberAdRule(attributes.getValue("number"), attributes.getValue("rule")));
        }
    }

    @Override
    public void applyValue(String field, String value) {
        // While a delivery is open, every field goes to that delivery, even allowedTrigger or
        // dailyLimit.
        if (delivery != null) {
            if (field.equals("adDelivery")) {
                // The closing adDelivery tag adds the delivery to the response and closes it, so
                // later fields go to the response.
                response.adDeliveries.add(delivery);
                delivery = null;
            } else if (field.equals("content")) {
                // content is kept as the UTF-8 bytes of its JSON text and is not parsed here.
                delivery.setContent(value.getBytes(StandardCharsets.UTF_8));
            } else if (!field.equals("dayPart") && !field.equals("adTriggerType")) {
                FieldSetter.set(delivery, field, value);
            }
        } else if (field.equals("allowedTrigger")) {
            // The list is made on the first allowedTrigger, so null means the answer named none.
            if (response.allowedTriggers == null) {
                response.allowedTriggers = new ArrayList<Integer>();
            }
            response.allowedTriggers.add(Integer.valueOf(value));
        } else if (field.equals("terminatedCampaignId")) {
            response.terminatedCampaignIds.add(Long.valueOf(value));
        } else if (field.equals("dailyLimit") || field.equals("maxAdsRequested") || field.equals("maxDailyAdsRequestCount")) {
            FieldSetter.set(response, field, value);
        } else {
            super.applyValue(field, value);
        }
    }
}
