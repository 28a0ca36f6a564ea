package de.melledor.cop.zx1companion.filetransfer;

import q2.f_2;
import q2.w_2;

import app.filetransfer.UploadStatus;

/**
 * Converts UploadStatus to and from its plain string value in JSON.
 */
public class UploadStatusAdapter {
	@f_2
	public UploadStatus fromJson(String json) {
		return UploadStatus.fromValue(json);
	}
	
	@w_2
	public String toJson(UploadStatus status) {
		return status.getValue();
	}
}
