/*
 * Binds a fixed list of Android service classes while a lifecycle is started and hands each bound
 * service instance to a listener on the main thread. Registering as a lifecycle observer in the
 * constructor drives the cycle: onStart binds each class not yet bound, and onStop unbinds each
 * bound one. The arrays serviceClasses, services, bound and connections run in parallel, so entry
 * i of each belongs to the same class, and each connection knows its own index. Delivery goes
 * through postService and notifyStarted, which drops the service if the lifecycle has fallen below
 * STARTED by the time the post runs.
 */
package de.melledor.cop.zx1companion.common;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import app.location.ServiceBinder;
import app.connectivity.Logger;
import app.connectivity.ServiceCallback;

public class ServiceClient implements DefaultLifecycleObserver {
	private final Context context;
	private final Lifecycle lifecycle;
	private final Class<?>[] serviceClasses;
	/**
	 * Filled only once a connection reports in, and cleared again on disconnect or unbind; a null
	 * entry means the service is not available.
	 */
	private final Service[] services;
	/**
	 * Set from the bindService result, before the service has connected, so true means a binding
	 * was requested rather than that the service is ready.
	 */
	private final boolean[] bound;
	private final ServiceConnection[] connections;
	private final ServiceCallback listener;
	private final Handler handler;

	public ServiceClient(Context context, Lifecycle lifecycle, ServiceCallback listener, Class<?> ... serviceClasses) {
		this.context = context;
		// Posts run on the main looper, so the listener is called on the main thread whichever
		// thread delivers the binder.
		this.handler = new Handler(context.getMainLooper());
		this.lifecycle = lifecycle;
		this.serviceClasses = serviceClasses;
		this.services = new Service[serviceClasses.length];
		this.bound = new boolean[serviceClasses.length];
		// Checking the classes here makes a non-Service class fail construction with
		// IllegalArgumentException rather than fail later at bind time.
		this.connections = createConnections(serviceClasses);
		this.listener = listener;
		lifecycle.addObserver(this);
	}
	
	private class IndexedServiceConnection implements ServiceConnection {
		private final int index;
		
		private IndexedServiceConnection(int index) {
			this.index = index;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			Logger.debug("ServiceClient", "onServiceConnected: " + name.getShortClassName());
			// Only a ServiceBinder exposes the service object, so any other binder type throws
			// IllegalStateException.
			if (!(binder instanceof ServiceBinder)) {
				throw new IllegalStateException("Binder should implement BinderWithGetter");
			}
			Service service = ((ServiceBinder<?>) binder).getService();
			services[index] = service;
			bound[index] = true;
			postService(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Logger.debug("ServiceClient", "onServiceDisconnected: " + name.getShortClassName());
			services[index] = null;
			bound[index] = false;
		}
	}

	@Override
	public void onStop(LifecycleOwner lifecycleOwner) {
		unbindServices();
	}

	@Override
	public void onStart(LifecycleOwner lifecycleOwner) {
		bindServices();
	}
	
	public <T extends Service> T getService(Class<T> service) {
		// Linear scan over the connected instances; isInstance is false for null, so unconnected
		// slots are skipped, and the first match wins if two classes share a supertype.
		for (Service s : services) {
			if (service.isInstance(s)) {
				return service.cast(s);
			}
		}
		return null;
	}
	
	private ServiceConnection[] createConnections(Class<?>[] serviceClasses) {
		ServiceConnection[] connections = new ServiceConnection[serviceClasses.length];
		for (int i = 0; i < serviceClasses.length; i++) {
			if (!Service.class.isAssignableFrom(serviceClasses[i])) {
				throw new IllegalArgumentException("Not subtype of Service: " + serviceClasses[i]);
			}
			connections[i] = new IndexedServiceConnection(i);
		}
		return connections;
	}
	
	private void bindServices() {
		for (int i = 0; i < bound.length; i++) {
			if (!bound[i]) {
				Intent intent = new Intent(context, serviceClasses[i]);
				Logger.debug("ServiceClient", "bindService: " + serviceClasses[i].getSimpleName());
				// If bindService returns false, bound[i] stays false, so the bind is tried again
				// on the next onStart.
				bound[i] = context.bindService(intent, connections[i], Context.BIND_AUTO_CREATE);
			} else if (services[i] != null) {
				postService(services[i]);
			}
		}
	}
	
	private void unbindServices() {
		for (int i = 0; i < bound.length; i++) {
			if (bound[i]) {
				Logger.debug("ServiceClient", "unbindService: " + serviceClasses[i].getSimpleName());
				context.unbindService(connections[i]);
				services[i] = null;
				bound[i] = false;
			}
		}
	}
	
	private void notifyStarted(Service service) {
		// The check runs when the post executes rather than when it was queued, so a service that
		// connects just before onStop is not handed over.
		if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
			listener.onServiceAvailable(service);
		}
	}
	
	private void postService(Service service) {
		if (listener != null) {
			handler.post(() -> {
				notifyStarted(service);
			});
		}
	}
}
