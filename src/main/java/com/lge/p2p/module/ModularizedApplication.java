package com.lge.p2p.module;

import android.app.Application;

import com.lge.p2p.PeerServiceR0LifeCycle;
import com.lge.p2p.PeerServiceR1LifeCycle;
import com.lge.p2p.collector.CollectorLifeCycle;
import com.lge.p2p.connection.ReconnectionLifeCycle;
import com.lge.p2p.connection.WormholeConnection;
import com.lge.p2p.connection.bluetooth.BluetoothConnection;
import com.lge.p2p.connection.handshake.FriendPolicy;
import com.lge.p2p.connection.handshake.ProtocolVersionPolicy;
import com.lge.p2p.connection.ip.IpConnection;
import com.lge.p2p.files.FileManagerLifeCycle;
import com.lge.p2p.flow.FlowControlLifeCycle;
import com.lge.p2p.properties.PropertiesLifeCycle;
import com.lge.p2p.utils.Logging;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * A modularized Android Application has code for modules.
 * Modules can be encapsulated by lifecycle objects, which are
 * registered to the event-bus. Those lifecycles are available
 * via getModules().
 *
 */
public class ModularizedApplication extends Application {

	private final Collection<IPolicy> mPolicies;
	private final Collection<IModule<?>> mModules;

	/**
	 * Both collections are built once and wrapped unmodifiable, so callers of getModules() and
	 * getPolicies() cannot add or remove entries.
	 */
	public ModularizedApplication() {
		super();
		{ // add modules / lifecycles
			final Collection<IModule<?>> modules = new ArrayList<IModule<?>>();

			// This order is the EventBus registration order. It is also the search order of
			// Modules.getModuleInterface(), where the first match wins.
			modules.add(new WormholeConnection.LifeCycle()); // Connection Module
			modules.add(new PropertiesLifeCycle()); // Properties Module
			modules.add(new CollectorLifeCycle()); // Collector Module
			modules.add(new BluetoothConnection.LifeCycle()); // Bluetooth Module
			modules.add(new IpConnection.LifeCycle()); // Ip Connection Module
			modules.add(new FlowControlLifeCycle()); // Flow Control
			modules.add(new FileManagerLifeCycle()); // File Manager
			modules.add(new PeerServiceR1LifeCycle()); // share Peer services, R1
			modules.add(new PeerServiceR0LifeCycle());
			modules.add(new ReconnectionLifeCycle()); // handle reconnection

			mModules = Collections.unmodifiableCollection(modules);
		}

		{ // add policies
			final Collection<IPolicy> policies = new ArrayList<IPolicy>();

			// policy implementation can be set in modules
			policies.add(new FriendPolicy());
			policies.add(new ProtocolVersionPolicy());

			mPolicies = Collections.unmodifiableCollection(policies);
		}
	}

	/**
	 * @return The modules, which should be installed on this
	 * application context. Lifecycles in the Collection must
	 * be installed to EventBus to guarantee, that the modules
	 * are working correctly.
	 *
	 * This Collection should be a hierarchy of IModule objects.
	 * Therefore, "this" and "this.getContext" must not be placed
	 * in this Collection.
	 */
	protected Collection<IModule<?>> getModules() {
		return mModules;
	}


	protected Collection<IPolicy> getPolicies() {
		return mPolicies;
	}


	/**
	 * Register modules to EventBus. Do not call this method, it will be
	 * called internally by onCreate().
	 */
	protected void registerModules() {
		final EventBus eventBus = EventBus.getDefault();

		for (IModule<?> module : getModules()) {
			// registerSticky also delivers the latest sticky event of each subscribed type to the
			// module as soon as it is registered.
			eventBus.registerSticky(module);
		}
	}


	/**
	 * Unregister modules from EventBus. Do not call this method, it will be
	 * called internally by onTerminate().
	 */
	protected void unregisterModules() {
		final EventBus eventBus = EventBus.getDefault();

		for (IModule<?> module : getModules()) {
			eventBus.unregister(module);
		}
	}


	@Override
	public void onCreate() {
		super.onCreate();
		Logging.printAppVersion(this);
		// Modules must be registered before ApplicationCreated is posted. post() is not sticky, so
		// a module registered later never receives it.
		registerModules();
		EventBus.getDefault().post(new ApplicationCreated(this));
	}


	@Override
	public void onTerminate() {
		// The event is posted before unregistering. Once unregistered, modules would miss
		// ApplicationTerminated.
		EventBus.getDefault().post(new ApplicationTerminated(this));
		unregisterModules();
		Logging.printAppVersion(this);
		super.onTerminate();
  }
}
