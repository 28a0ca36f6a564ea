/*
 * Moshi adapter that converts UploadStatus to and from its JSON string value through fromValue and
 * getValue.
 */
package de.melledor.cop.zx1companion.filetransfer;

import com.squareup.moshi.FromJson;
import com.squareup.moshi.ToJson;

import app.filetransfer.UploadStatus;

public class UploadStatusAdapter {
	@FromJson
	public UploadStatus fromJson(String json) {
		return UploadStatus.fromValue(json);
	}
	
	@ToJson
	public String toJson(UploadStatus status) {
		return status.getValue();
	}
}
