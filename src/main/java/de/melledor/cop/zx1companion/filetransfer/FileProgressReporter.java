/*
 * Throttles upload progress reports for one upload item and sends them to the upload store as
 * partial item updates. reportProgress sends only when no update request is still in flight, the
 * percentage has grown by more than 5 since the last send, and more than 3 seconds have passed. A
 * report that fails any of these checks is dropped without changing the saved values. The shared
 * callback clears updateCall when a request ends, which lets the next report through, and cancel
 * aborts a pending request.
 */
package de.melledor.cop.zx1companion.filetransfer;

import android.os.SystemClock;

import app.filetransfer.UploadApiClient;
import app.filetransfer.UploadStatus;
import app.connectivity.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FileProgressReporter {
	private final UploadApiClient uploadStore;
	private final int itemId;
	private Call<Void> updateCall;
	private Integer lastPercent;
	private Long lastUpdateTime;
	private final Callback<Void> updateCallback = new Callback<Void>() {
		@Override
		public void onFailure(Call<Void> call, Throwable t) {
			Logger.warn("FileProgressReporter", "onFailure()");
			updateCall = null;
		}

		@Override
		public void onResponse(Call<Void> call, Response<Void> response) {
			if (!response.isSuccessful()) {
				Logger.warn("FileProgressReporter", "onResponse(): code: " + response.code());
			}
			updateCall = null;
		}
	};

	public FileProgressReporter(UploadApiClient uploadStore, int itemId) {
		this.uploadStore = uploadStore;
		this.itemId = itemId;
	}
	
	public void cancel() {
		cancelUpdateCall();
	}
	
	private void cancelUpdateCall() {
		if (updateCall != null) {
			Logger.debug("FileProgressReporter", "cancelUpdateItemCall()");
			updateCall.cancel();
			updateCall = null;
		}
	}
	
	// At most one update every 3 seconds
	private boolean shouldUpdateByTime(long now) {
		return lastUpdateTime == null || now - lastUpdateTime > 3000L;
	}
	
	// Only report progress steps larger than 5 percent
	private boolean shouldUpdateByPercent(int percent) {
		// For example, after a send at 10, a report of 15 is skipped and 16 goes through; the
		// first report always passes because lastPercent starts as null.
		return lastPercent == null || percent - lastPercent > 5;
	}
	
	private void sendStatusUpdate(int percent) {
		Logger.debug("FileProgressReporter", "updateItemStatus(" + percent + ")");
		cancelUpdateCall();
		// A percentage of exactly 100 marks the item as done and all done; any other value reports
		// it as ongoing.
		PartialUploadItem update = new PartialUploadItem.Builder()
			.setStatus(percent == 100 ? UploadStatus.DONE : UploadStatus.ONGOING)
			.setAmountUploaded(percent)
			.setAllDone(percent == 100)
			.build();
		Call<Void> updateCall = uploadStore.updateUploadItem(itemId, update);
		if (updateCall != null) {
			this.updateCall = updateCall;
			updateCall.enqueue(updateCallback);
		} else {
			Logger.warn("FileProgressReporter", "updateUploadItem() returned null");
		}
	}
	
	public void reportProgress(int percent) {
		// elapsedRealtime is monotonic, so changes to the wall clock cannot distort the 3-second
		// gap.
		long now = SystemClock.elapsedRealtime();
		if (updateCall == null && 
			shouldUpdateByPercent(percent) &&
			shouldUpdateByTime(now)) {
			lastPercent = percent;
			lastUpdateTime = now;
			sendStatusUpdate(percent);
		}
	}
}
