/*
 * Builds a BaseSoapResponse from a SAX parse of a SOAP reply by collecting each element's text
 * and, when the element ends, routing it to a setter chosen by local name. startElement resets the
 * text buffer, pushes onto the element stack, and sets flags for the upgrade-details section and
 * for configOverride elements. endElement trims the text and either stores a config override or
 * calls applyValue. Subscriber and app identifiers are also passed to Transport, and config
 * overrides go to ConfigOverrideStore, so parsing has effects beyond the response object.
 */
package com.callator.mobile.soap.xmlhandler;

import com.callator.mobile.configuration.ConfigOverrideStore;
import com.callator.mobile.soap.Transport;
import com.callator.mobile.soap.response.BaseSoapResponse;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class CommonMessageHandler extends DefaultHandler {

	protected static final String EMPTY_NAME = "";
	protected static final String EMPTY_TEXT = "";

	private BaseSoapResponse response;
	/**
	 * Local names of the open elements, pushed on start and popped on end, so subclasses can see
	 * the current nesting.
	 */
	protected Stack<String> elementStack = new Stack<String>();
	/**
	 * True between the start and end of clientUpgradeDetails, so version, description and
	 * downloadURL go to the upgrade element instead of the status.
	 */
	private boolean inUpgradeDetails = false;
	/**
	 * Text gathered since the last start tag; SAX may split one element's text over several
	 * characters calls, so the pieces are appended here and read at the end tag.
	 */
	private StringBuilder textBuffer = new StringBuilder();
	/**
	 * Set while the current element is configOverride, together with configKey from its key
	 * attribute; endElement consumes both and resets them.
	 */
	private boolean inConfigOverride = false;
	private String configKey = null;

	public CommonMessageHandler(BaseSoapResponse response) {
		this.response = response;
	}

	private void storeConfigOverride(String key, String value){
		ConfigOverrideStore.put(key, value);
	}

	protected BaseSoapResponse getResponse() {
		return response;
	}

	/**
	 * Joins existing text and new text with a line break.
	 * Returns the new text alone when there is no existing text.
	 */
	protected String joinLines(String existing, String line) {
		// For example, existing "a" and line "b" give "a\nb", while existing null gives "b".
		if( existing != null ) {
			return existing + "\n" + line;
		}
		else {
			return line;
		}
	}
	
	@Override
	public final void characters(char[] ch, int start, int length) {
		String text = new String(ch, start, length);
		if (text.length() > 0)
			textBuffer.append(text);
	}

	@Override
	public void endElement(String uri, String localName, String name) {
		elementStack.pop();
		// The buffer is not cleared here, so an enclosing element's end tag also sees text
		// gathered after its last child started: for <a><b>7</b></a> the end of a receives "7"
		// too.
		final String text = textBuffer.toString().trim();

		// A configOverride end stores the text under the key from its start tag and skips
		// applyValue; with no key attribute the key is null.
		if (inConfigOverride) {
			storeConfigOverride(configKey, text);
			inConfigOverride = false;
			configKey = null;
		} else {
			applyValue(localName, text);
		}

		// Cleared only after applyValue has run for this end tag, so the name clientUpgradeDetails
		// is itself handled inside the section, where it matches nothing.
		if (localName.equals("clientUpgradeDetails")) {
			inUpgradeDetails = false;
		}
	}

	@Override
	public void endDocument() {
	}

	/**
	 * Start processing of XML response 
	 */
	@Override
	public void startDocument() {
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) {
		// A new start tag drops text left from siblings or the parent, so a leaf element's end tag
		// sees only its own text.
		if (textBuffer.length() > 0)
			textBuffer = new StringBuilder();
		elementStack.push(localName);

		if (localName.equals("clientUpgradeDetails")) {
			inUpgradeDetails = true;
		} else if (inConfigOverride = "configOverride".equals(localName)){
			for (int i=0; i < attributes.getLength(); i++) {
				// Stops at the first attribute named key; without one, configKey keeps its value,
				// which is null after the previous reset.
				if (attributes.getLocalName(i).equals("key")) {
					configKey = attributes.getValue(i);
					break;
				}
			}
		}
	}

	/**
	 * Names are matched in order, so code and additionalErrorData always go to the status, while
	 * description goes to the upgrade details inside that section and to the status elsewhere.
	 * Unlisted names are ignored. Numeric fields use Integer.parseInt, which throws
	 * NumberFormatException for empty or non-numeric text.
	 */
	public void applyValue(String field, String value) {
		if (field.equals("code"))
			response.getResponseStatus().setCode(value);
		else if (field.equals("additionalErrorData"))
			response.getResponseStatus().setAdditionalErrorData(value);
		else if (inUpgradeDetails) {
			// Inside the upgrade section any other name, even a numeric setting, is dropped
			// because the later branches are skipped.
			if (field.equals("version"))
				response.getClientUpgradeDetails().setVersion(value);
			else if (field.equals("description"))
				response.getClientUpgradeDetails().setDescription(value);
			else if (field.equals("downloadURL"))
				response.getClientUpgradeDetails().setDownloadUrl(value);
		} else if (field.equals("description"))
			response.getResponseStatus().setDescription(value);
		else if (field.equals("language"))
			response.getResponseStatus().setLanguage(value);
		else if (field.equals("smsCost"))
			response.setSmsCost(Integer.parseInt(value));
		else if (field.equals("apn"))
			response.getConnectionSettings().setApn(value);
		else if (field.equals("username"))
			response.getConnectionSettings().setUsername(value);
		else if (field.equals("password"))
			response.getConnectionSettings().setPassword(value);
		else if (field.equals("proxyIP"))
			response.getConnectionSettings().setProxyAddress(value);
		else if (field.equals("proxyPort"))
			response.getConnectionSettings().setProxyPort(value);
		else if (field.equals("maxAdsCached"))
			response.setMaxAdsCached(Integer.parseInt(value));
		else if (field.equals("maxAdsGallery"))
			response.setMaxAdsGallery(Integer.parseInt(value));
		else if (field.equals("profileEditURL"))
			response.setProfileEditURL(value);
		else if (field.equals("adTimeoutMin"))
			response.setAdTimeoutMin(Integer.parseInt(value));
		else if (field.equals("adTimeoutMax"))
			response.setAdTimeoutMax(Integer.parseInt(value));
		else if (field.equals("adTimeoutDefault"))
			response.setAdTimeoutDefault(Integer.parseInt(value));
		else if (field.equals("adImpressionReward"))
			response.setAdImpressionReward(Integer.parseInt(value));
		else if (field.equals("subscriberUuid")) {
			response.setSubscriberUuid(value);
			// Also passed to Transport's static setter, outside this response object.
			Transport.setSubscriberUuid(value);
		} else if (field.equals("appUuid")) {
			response.setAppUuid(value);
			Transport.setAppUuid(value);
		} else if (field.equals("maxNumberOfOffersPerDay"))
			response.setMaxNumberOfOffersPerDay(Integer.parseInt(value));
		else if (field.equals("numberOfCallsToShowAd"))
			response.setNumberOfCallsToShowAd(Integer.parseInt(value));
		else if (field.equals("minLengthCallAdDisplay"))
			response.setMinLengthCallAdDisplay(Integer.parseInt(value));
		else if (field.equals("minTimeBetweenAdDisplay"))
			response.setMinTimeBetweenAdDisplay(Integer.parseInt(value));
		else if (field.equals("callEndedDelay"))
			response.setCallEndedDelay(Integer.parseInt(value));
		else if (field.equals("numberOfAirplaneEventsToTriggerAd"))
			response.setNumberOfAirplaneEventsToTriggerAd(Integer.parseInt(value));
		else if (field.equals("numberOfChargerEventsToTriggerAd"))
			response.setNumberOfChargerEventsToTriggerAd(Integer.parseInt(value));
		else if (field.equals("numberOfWifiEventsToTriggerAd"))
			response.setNumberOfWifiEventsToTriggerAd(Integer.parseInt(value));
	}
}
