/*
 * Runnable POST job that chooses between a multipart file upload and a plain string body, parses a
 * JSON object reply, and reports through the overridable onSuccess and onFailure hooks. A subclass
 * overrides those hooks and either runs the job directly or hands it to an executor such as
 * QTRequestExecutor.doAsync; the hooks run on whichever thread calls run.
 */
package com.obtavan.gamesdk.network;

import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.LogDebugger;

import java.util.ArrayList;
import java.util.Map;

/**
 * 以POST方法提交返回请求
 */
public class QTPostRequest  implements Runnable{
	private String uri;
	private String method = POST;
	private String postStr = "";
	public static final String POST = "post";
	private ArrayList attachments = new ArrayList();

	public QTPostRequest(String uri,String postStr) {
		this.uri = uri;
		this.method = POST;
		this.postStr = postStr;
	}
	
	public QTPostRequest(String uri,ArrayList attachments) {
		this.uri = uri;
		this.method = POST;
		this.attachments = attachments;
	}
	protected void onStart() {
	
	}

	@Override
	public void run() {
		String response = null;
		try {
			// A non-empty attachments list sends a multipart upload with no text fields and
			// ignores postStr. The string constructor leaves attachments as an empty list, so it
			// takes the plain branch.
			if (attachments != null && attachments.size() > 0) {
				response = HttpConnecter.post(uri, null,attachments);
			} else {
				response = HttpConnecter.post(uri, postStr);
			}
		} catch (Exception e) {
			// Catching Exception also catches the IOException that HttpConnecter rethrows through
			// throwUnchecked.
			e.printStackTrace();
			onFailure(null);
			return;
		}

		if (response == null) {
			LogDebugger.exception("response data is null.");
			onFailure(null);
		
		} else if (response.startsWith("{") && response.endsWith("}")) {
			// Only a body that starts with { and ends with } is parsed; a reply such as [1] or
			// plain text goes to the failure branch below.
			Map data = JsonUtils.bindDataToModel(response);
			if (data == null) {
				onFailure(data);
			} else if (((String) data.get("code")).equals("0")) {
				onSuccess(data);
			} else {
				// Reached when the server replies with a code other than "0"; this is the only
				// failure path that passes the parsed map, while every other failure passes null.
				onFailure(data);
			}
			
		} else {
			LogDebugger.exception("response data is not json format.");
			onFailure(null);

		}

	}

	protected void onSuccess(Map<String, String> data) {

	}

	protected void onFailure(Map<String, String> data) {

	}
}
