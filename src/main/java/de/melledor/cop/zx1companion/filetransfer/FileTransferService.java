/*
 * Foreground service that fetches the list of pending upload items from the upload store and
 * transfers them one at a time, reporting state through sticky broadcasts and notifications.
 * onUploadProgress receives pending and total counts and decides whether to start or restart a
 * list request. The list response replaces the queue, and updateTransferState then takes items off
 * the queue, running one FileTransferTask at a time until the queue is empty. The queue,
 * completedUris, failedCount and transferTask are guarded by lock, while listCall and lastCheck
 * mark a run as busy or as started for certain counts.
 */
package de.melledor.cop.zx1companion.filetransfer;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.download.DownloadManager;
import app.location.ForegroundLocationService;
import app.location.ServiceBinder;
import app.filetransfer.TransferProgress;
import app.filetransfer.UploadApiClient;
import app.filetransfer.UploadItem;
import app.connectivity.BroadcastHelper;
import app.connectivity.Logger;
import app.connectivity.ServiceCallback;

import de.melledor.cop.zx1companion.HomeScreenActivity;
import de.melledor.cop.zx1companion.NsdHelperService;
import de.melledor.cop.zx1companion.common.ServiceClient;
import de.melledor.cop.zx1companion.download.MediaScannerClient;
import de.melledor.cop.zx1companion.googleplay.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FileTransferService extends ForegroundLocationService implements NsdHelperService.NsdEventListener {
	/**
	 * Checked only below Android Q; see needsStoragePermission.
	 */
	private static final String[] STORAGE_PERMISSIONS = new String[] {
		Manifest.permission.READ_EXTERNAL_STORAGE,
		Manifest.permission.WRITE_EXTERNAL_STORAGE
	};
	private final IBinder binder = new LocalBinder();
	private final UploadApiClient uploadStore = new UploadApiClient();
	private final Object lock = new Object();
	private final Queue<UploadItem> queue = new LinkedList<UploadItem>();
	/**
	 * URIs of the items transferred successfully in the current run; together with failedCount and
	 * the queue, it feeds the progress counts.
	 */
	private final List<Uri> completedUris = new ArrayList<Uri>();
	private final Callback<List<UploadItem>> listCallback = new Callback<List<UploadItem>>() {
		@Override
		public void onFailure(Call<List<UploadItem>> call, Throwable t) {
			// A cancelled request was already let go of; a new one may be in flight by now.
			if (call.isCanceled()) {
				return;
			}
			Logger.error("FileTransferService", "onFailure() when trying to list items: ", t);
			// Clearing lastCheck and listCall makes the service count as idle, so the next
			// onUploadProgress with pending items starts a fresh list request.
			lastCheck = null;
			listCall = null;
		}

		@Override
		public void onResponse(Call<List<UploadItem>> call, Response<List<UploadItem>> response) {
			if (response.isSuccessful()) {
				List<UploadItem> items = response.body();
				if (items != null) {
					synchronized (lock) {
						// A successful list replaces the whole run: old counts and queue are
						// dropped before the new items are queued and the first transfer is
						// started.
						completedUris.clear();
						failedCount = 0;
						queue.clear();
						queue.addAll(items);
						updateTransferState();
					}
				} else {
					Logger.warn("FileTransferService", "Received null response body when trying to list items");
					lastCheck = null;
				}
			} else {
				Logger.warn("FileTransferService", "HTTP error when trying to list items: " + response.code());
				lastCheck = null;
			}
			// Cleared only after the queue has been refilled and the first task started, so the
			// busy check in onUploadProgress stays true while the response is being applied.
			listCall = null;
		}
	};
	private final FileTransferTask.Listener transferListener = new FileTransferTask.Listener() {
		@Override
		public void onCompleted(int itemId, Uri uri) {
			synchronized (lock) {
				transferTask = null;
				completedUris.add(uri);
				updateTransferState();
			}
			// Only file-scheme URIs go to the media scanner, and only below Android Q, where
			// mediaScanner exists; the scan runs outside the lock.
			if (mediaScanner != null && "file".equals(uri.getScheme())) {
				mediaScanner.scan(uri);
			}
		}
		
		@Override
		public void onError(int itemId) {
			synchronized (lock) {
				transferTask = null;
				// failedCount counts transfers that ended in error. Successful ones go to
				// completedUris instead.
				failedCount++;
				updateTransferState();
			}
		}
	};
	private final ServiceCallback serviceListener = (service) -> {
		handleService(service);
	};
	/**
	 * The counts the current list request was started for; onUploadProgress compares new counts
	 * against them to decide on a restart, and while it is null a busy service never restarts.
	 */
	private TransferCounts lastCheck;
	private ServiceClient serviceClient;
	private MediaScannerClient mediaScanner;
	private int failedCount;
	private BroadcastHelper broadcastHelper;
	private DownloadManager downloadManager;
	private NotificationCompat.Builder notificationBuilder;
	private FileTransferTask transferTask;
	/**
	 * Counts held back while storage permission is missing, replayed once by
	 * onStoragePermissionsGranted.
	 */
	private TransferCounts pendingCheck;
	private Call<List<UploadItem>> listCall;
	
	private static class TransferCounts {
		private final int pendingCount;
		private final int totalCount;
		
		private TransferCounts(int pendingCount, int totalCount) {
			this.pendingCount = pendingCount;
			this.totalCount = totalCount;
		}
	}
	
	public Uri getScannedUri(Uri uri) {
		return mediaScanner != null ? mediaScanner.getContentUri(uri) : null;
	}
	
	public class LocalBinder extends ServiceBinder<FileTransferService> {
		@Override
		public FileTransferService getService() {
			return FileTransferService.this;
		}
	}
	
	public void onStoragePermissionsGranted() {
		Logger.debug("FileTransferService", "onStoragePermissionsGranted()");
		// Taking and clearing the saved counts first means a second grant does not replay them.
		TransferCounts counts = pendingCheck;
		pendingCheck = null;
		if (counts != null) {
			onUploadProgress(counts.pendingCount, counts.totalCount);
		}
	}
	
	@Override
	public void onHttpBaseUrlChanged(String baseUrl) {
		// Only a change reported by setBaseUrl drops the current run, and the items stay in the
		// store because deleteFromStore is false.
		if (uploadStore.setBaseUrl(baseUrl)) {
			Logger.debug("FileTransferService", "Base URL changed: " + baseUrl);
			cancelAll(false);
		}
	}
	
	@Override
	public void cancelAll(boolean deleteFromStore) {
		Logger.debug("FileTransferService", "cancelAll(deleteUploadItems=" + deleteFromStore + ")");
		// The list call is cancelled outside the lock; its onFailure sees isCanceled and leaves
		// the state alone.
		cancelListItemCall();
		if (deleteFromStore) {
			deleteUploadItems();
		}
		synchronized (lock) {
			completedUris.clear();
			failedCount = 0;
			queue.clear();
			lastCheck = null;
			downloadManager.cancelAll();
			if (transferTask != null) {
				transferTask.cancel();
				transferTask = null;
			}
			// The idle broadcast carries no result extra, so receivers show no last result for a
			// cancelled run.
			broadcastIdle();
		}
	}
	
	@Override
	public void onUploadProgress(int pendingCount, int totalCount) {
		Logger.debug("FileTransferService", "onUploadProgress(pending=" + pendingCount + ", total=" + totalCount + ")");
		synchronized (lock) {
			// Idle means no list request in flight, no running task and nothing queued.
			if (listCall == null && transferTask == null && queue.isEmpty()) {
				if (pendingCount <= 0) {
					return;
				}
				if (needsStoragePermission()) {
					pendingCheck = new TransferCounts(pendingCount, totalCount);
					broadcastPermissionMissing();
					return;
				}
				// Media scan results are cleared only when a run starts from idle, and lastCheck
				// records the counts this run was started for.
				if (startListItemsCall()) {
					clearMediaScanResults();
					lastCheck = new TransferCounts(pendingCount, totalCount);
					return;
				}
			} else {
				// Already busy: restart only when the total changed or more items are pending
				if (lastCheck == null ||
					totalCount == lastCheck.totalCount &&
					pendingCount <= lastCheck.pendingCount) {
					return;
				}
				// cancelAll takes the same lock again, which Java's reentrant monitors allow, and
				// wipes the queue, task and lastCheck before the new list request starts.
				cancelAll(false);
				if (pendingCount <= 0) {
					return;
				}
				if (startListItemsCall()) {
					lastCheck = new TransferCounts(pendingCount, totalCount);
					return;
				}
			}
			// Reached only when getUploadItems returned null, in either branch.
			Logger.warn("FileTransferService", "Failed to initiate list items query");
		}
	}
	
	/**
	 * Every path that ends a task or refills the queue calls this again, so the chain of transfers
	 * advances by one item per call.
	 */
	private void updateTransferState() {
		synchronized (lock) {
			if (transferTask == null) {
				if (queue.isEmpty()) {
					// A run that produced nothing, such as a list with no items, ends without a
					// result broadcast or notification.
					if (!completedUris.isEmpty() || failedCount > 0) {
						TransferProgress progress = getProgressSnapshot();
						broadcastLastResult(progress);
						// The result notification is shown only while the ongoing notification
						// builder exists.
						if (isForegroundActive()) {
							showResultNotification(progress);
						}
					}
					// Leaving the foreground and resetting the counters lets the next run start
					// from zero.
					stopForeground(true);
					completedUris.clear();
					failedCount = 0;
					lastCheck = null;
				} else {
					UploadItem nextItem = queue.remove();
					transferTask = new FileTransferTask(this, downloadManager, uploadStore, nextItem);
					// If a task fails to start, cancelAll aborts the whole run instead of moving
					// on to the next item.
					if (transferTask.start(transferListener)) {
						broadcastState();
						refreshNotification();
						// Hides any result notification from an earlier run once a new transfer is
						// running.
						cancelResultNotification();
					} else {
						Logger.warn("FileTransferService", "Failed to initiate transfer task");
						cancelAll(false);
					}
				}
			}
		}
	}
	
	private void broadcastState() {
		TransferProgress progress = getCurrentProgress();
		Intent intent = new Intent("FileTransferService.action.STATE_CHANGED");
		// getCurrentProgress is null when nothing is counted, which reports the transfer as not
		// ongoing.
		intent.putExtra(".extra.TRANSFER_ONGOING", progress != null);
		intent.putExtra(".extra.TRANSFER_PROGRESS", progress);
		broadcastHelper.sendSticky(intent);
	}
	
	private void broadcastLastResult(TransferProgress progress) {
		Intent intent = new Intent("FileTransferService.action.STATE_CHANGED");
		intent.putExtra(".extra.TRANSFER_ONGOING", false);
		intent.putExtra(".extra.TRANSFER_LAST_RESULT", progress);
		broadcastHelper.sendSticky(intent);
	}
	
	private void broadcastIdle() {
		Intent intent = new Intent("FileTransferService.action.STATE_CHANGED");
		intent.putExtra(".extra.TRANSFER_ONGOING", false);
		broadcastHelper.sendSticky(intent);
	}
	
	private void broadcastPermissionMissing() {
		Intent intent = new Intent("FileTransferService.action.STATE_CHANGED");
		intent.putExtra(".extra.TRANSFER_ONGOING", false);
		intent.putExtra(".extra.STORAGE_PERMISSION_MISSING", true);
		broadcastHelper.sendSticky(intent);
	}
	
	private void cancelListItemCall() {
		if (listCall != null) {
			Logger.debug("FileTransferService", "cancelListItemCall()");
			listCall.cancel();
			listCall = null;
		}
	}
	
	private void clearMediaScanResults() {
		if (mediaScanner != null) {
			mediaScanner.clearResults();
		}
	}
	
	private void cancelResultNotification() {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager != null) {
			// Id 4 is the result notification, separate from the ongoing notification with id 3,
			// so the two do not replace each other.
			manager.cancel(4);
		}
	}
	
	private Notification buildResultNotification(TransferProgress progress) {
		return new NotificationCompat.Builder(this, getNotificationChannelId())
			.setSmallIcon(R.drawable.c_icon_notification_downloading)
			.setContentText(FileTransferTexts.resultText(this, progress))
			.setContentIntent(HomeScreenActivity.createTransferPendingIntent(this, progress.uris))
			.setCategory(NotificationCompat.CATEGORY_SERVICE)
			.setPriority(NotificationCompat.PRIORITY_LOW)
			.setOngoing(true)
			.setAutoCancel(true)
			.build();
	}
	
	private void showResultNotification(TransferProgress progress) {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager != null) {
			manager.notify(4, buildResultNotification(progress));
		}
	}
	
	private boolean hasPermissions(String... permissions) {
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}
	
	private boolean needsStoragePermission() {
		// Below Android Q, both the read and the write storage permissions must be granted; from Q
		// on, no check is made.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !hasPermissions(STORAGE_PERMISSIONS);
	}
	
	private boolean startListItemsCall() {
		// At most one list request is in flight, and listCall being non-null marks the service as
		// busy in onUploadProgress.
		cancelListItemCall();
		Call<List<UploadItem>> getItems = uploadStore.getUploadItems();
		if (getItems != null) {
			listCall = getItems;
			getItems.enqueue(listCallback);
			return true;
		}
		return false;
	}
	
	@Override
	protected void stopTracking() {
		// With the builder gone, isForegroundActive is false and refreshNotification does nothing
		// until buildNotification creates a new builder.
		notificationBuilder = null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Logger.debug("FileTransferService", "onCreate()");
		
		broadcastHelper = BroadcastHelper.getInstance(this);
		
		downloadManager = new DownloadManager(this);
		
		// The media scanner client exists only below Android Q; on newer versions getScannedUri
		// always returns null and completed URIs are not scanned.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			mediaScanner = new MediaScannerClient(this, getLifecycle());
		}
		
		// Binds NsdHelperService while the lifecycle is started; once it is bound, serviceListener
		// registers this service as the helper's listener.
		serviceClient = new ServiceClient(this, getLifecycle(), serviceListener, NsdHelperService.class);
	}
	
	private void unregisterFromHelper() {
		NsdHelperService helper = serviceClient.getService(NsdHelperService.class);
		if (helper != null) {
			helper.setListener(null);
		}
	}
	
	private void registerWithHelper(NsdHelperService helper) {
		helper.setListener(this);
	}
	
	private void handleService(Service service) {
		if (service instanceof NsdHelperService) {
			registerWithHelper((NsdHelperService) service);
		}
	}
	
	@Override
	public void onDestroy() {
		Logger.debug("FileTransferService", "onDestroy()");
		// cancelAll runs before destroy because it calls downloadManager.cancelAll; afterwards
		// this service is removed as the helper's listener.
		cancelAll(false);
		downloadManager.destroy();
		unregisterFromHelper();
		super.onDestroy();
	}
	
	private CharSequence getProgressText() {
		TransferProgress progress = getCurrentProgress();
		return progress != null ? 
			FileTransferTexts.progressText(this, progress) : 
			getString(R.string.file_transfer_progress_single);
	}
	
	private void refreshNotification() {
		if (notificationBuilder != null) {
			notificationBuilder.setContentText(getProgressText());
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			if (manager != null) {
				manager.notify(3, notificationBuilder.build());
			}
		}
	}
	
	private PendingIntent createCancelIntent() {
		Intent cancelIntent = new Intent(getApplicationContext(), FileTransferService.class);
		cancelIntent.putExtra("FileTransferService.extra.CANCEL_TRANSFER", true);
		return PendingIntent.getService(
			this, 
			0, 
			cancelIntent, 
			Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE :
				PendingIntent.FLAG_UPDATE_CURRENT
		);
	}
	
	private NotificationCompat.Builder createNotificationBuilder() {
		return new NotificationCompat.Builder(this, getNotificationChannelId())
			.setSmallIcon(R.drawable.c_icon_notification_downloading)
			.setContentText(getProgressText())
			.setContentIntent(HomeScreenActivity.createLaunchPendingIntent(this))
			.addAction(new NotificationCompat.Action(R.drawable.close, getString(R.string.cancel_btn), createCancelIntent()))
			.setCategory(NotificationCompat.CATEGORY_SERVICE)
			.setPriority(NotificationCompat.PRIORITY_LOW)
			.setOngoing(true);
	}
	
	private boolean isForegroundActive() {
		return notificationBuilder != null;
	}
	
	@Override
	protected boolean shouldRunInForeground() {
		synchronized (lock) {
			// Foreground is wanted while items are queued or a task is running.
			return !queue.isEmpty() || transferTask != null;
		}
	}
	
	private TransferProgress getCurrentProgress() {
		synchronized (lock) {
			// The running task counts as one item. For example, 2 queued, 1 completed, 0 failed
			// and a running task give a total of 4, with 1 done.
			int totalCount = queue.size() + completedUris.size() + failedCount + (transferTask != null ? 1 : 0);
			return totalCount > 0 ? 
				new TransferProgress(
					totalCount,
					completedUris.size(),
					failedCount,
					completedUris.toArray(new Uri[completedUris.size()])) : null;
		}
	}
	
	private TransferProgress getProgressSnapshot() {
		synchronized (lock) {
			// Counts only finished items, because this is used once the queue is empty; 3
			// completed and 1 failed give a total of 4.
			int totalCount = completedUris.size() + failedCount;
			return new TransferProgress(
				totalCount,
				completedUris.size(),
				failedCount,
				completedUris.toArray(new Uri[completedUris.size()]));
		}
	}
	
	private Notification buildNotification() {
		// Created on first use and reused, so refreshNotification can update the same builder.
		if (notificationBuilder == null) {
			notificationBuilder = createNotificationBuilder();
		}
		return notificationBuilder.build();
	}
	
	@Override
	protected IBinder getBinder() {
		return binder;
	}

	@Override
	protected Notification createNotification() {
		return buildNotification();
	}

	@Override
	protected int getNotificationId() {
		return 3;
	}

	@Override
	protected Intent getServiceIntent() {
		return new Intent(getApplicationContext(), FileTransferService.class);
	}

	@Override
	protected String getLogTag() {
		return "FileTransferService";
	}
	
	private void deleteUploadItems() {
		Call<Void> deleteCall = uploadStore.deleteUploadItems();
		if (deleteCall != null) {
			deleteCall.enqueue(new Callback<Void>() {
				@Override
				public void onFailure(Call<Void> call, Throwable t) {
					Logger.error("FileTransferService", "onFailure() when trying to delete upload items: ", t);
				}
		
				@Override
				public void onResponse(Call<Void> call, Response<Void> response) {
					Logger.debug(
						"FileTransferService", 
						response.isSuccessful() ? "Upload items deleted successfully" : "HTTP error when trying to delete upload items: " + response.code()
					);
				}
			});
		} else {
			Logger.warn("FileTransferService", "deleteUploadItems() returned null");
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		
		// A null intent is treated as no cancel request.
		final boolean cancel = intent != null && intent.getBooleanExtra("FileTransferService.extra.CANCEL_TRANSFER", false);
		if (cancel) {
			// The notification's cancel action also deletes the items from the store, unlike the
			// internal cancels, which pass false.
			cancelAll(true);
			stopForeground(true);
		}
		
		// START_NOT_STICKY tells the system not to recreate the service after killing it unless
		// start intents are pending.
		return START_NOT_STICKY;
	}
}
