package com.fenvovel.doudouyou.android.autonavi.services;

import org.jivesoftware.smack.packet.DefaultExtensionElement;

/**
 * A message extension whose values are child elements, e.g. the delivery receipt
 * &lt;received xmlns="urn:xmpp:receipts"&gt;&lt;id&gt;stanza id&lt;/id&gt;&lt;/received&gt;.
 */
public class MessageExtension extends DefaultExtensionElement {

	public MessageExtension(String elementName, String namespace) {
		super(elementName, namespace);
	}

	/**
	 * Adds the child element name holding id.
	 */
	public void setId(String name, String id) {
		setValue(name, id);
	}
}
