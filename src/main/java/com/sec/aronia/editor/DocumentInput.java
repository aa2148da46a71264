/*
 * Wraps a RestAPI model and builds a JFace document from its body the first time one is asked for.
 */
package com.sec.aronia.editor;

import com.sec.aronia.model.RestAPI;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;

public class DocumentInput {
	/**
	 * Keys into a part's persisted state, which DocumentInputContextFunction reads back into a
	 * RestAPI.
	 */
	public static final String KEY_BODY = "REST_BODY";
	public static final String KEY_LABEL = "REST_LABEL";
	public static final String KEY_URL = "REST_URL";
	public static final String KEY_TYPE = "REST_TYPE";
	public static final String KEY_ID = "REST_ID";

	private RestAPI restAPI;
	private Document document;

	public DocumentInput(RestAPI restAPI){
		this.restAPI = restAPI;
	}

	public RestAPI getRestAPI(){
	    return this.restAPI;
	}
	
	public IDocument getDocument(){
        
        // Only the first call creates the document, stamped with the current time, so later calls
        // return the same instance with its edits.
        if (document == null){
            document = new Document();
            document.set(this.restAPI.getBody(), System.currentTimeMillis());
        }
        return document;
    }
}
