/*
 * Holds one REST call taken from a log and picks its icon from its type. getImage registers the
 * icon's descriptor in the shared JFace image registry the first time its URI is asked for, and
 * later calls reuse that entry.
 */
package com.sec.aronia.model;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Image;

/**
 * One REST API call found in a log: a request (type 0) or a response (type 1).
 */
public class RestAPI {
	private static final String REQUEST_ICON_URI = "platform:/plugin/com.sec.aronia/icons/request.png";
	private static final String RESPONSE_ICON_URI = "platform:/plugin/com.sec.aronia/icons/response.png";

	/**
	 * 0 marks a request; getImageUri gives every other value the response icon.
	 */
	private int type;
	private String transactionId;
	private String url;
	private String body;
	private String name;
	private int index;
	private int line;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getLine() {
		return line;
	}

	public void setLine(int line) {
		this.line = line;
	}

	public String getImageUri() {
		return type == 0 ? REQUEST_ICON_URI : RESPONSE_ICON_URI;
	}

	/**
	 * @return the request or response icon, shared through the JFace image registry
	 */
	public Image getImage() {
		ImageRegistry registry = JFaceResources.getImageRegistry();
		String uri = getImageUri();
		if (registry.getDescriptor(uri) == null) {
			try {
				// The URI itself is the registry key, so the two icons take two entries however
				// many calls ask for them.
				registry.put(uri, ImageDescriptor.createFromURL(new URL(uri)));
			} catch (MalformedURLException e) {
				e.printStackTrace();
				// A URI that does not parse leaves the caller with a null image.
				return null;
			}
		}
		// The registry owns the image it creates, so callers must not dispose it.
		return registry.get(uri);
	}
}
