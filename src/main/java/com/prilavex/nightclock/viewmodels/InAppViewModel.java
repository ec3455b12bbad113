/*
 * Connects to the Play billing service while its lifecycle owner is started and disconnects when
 * it stops. onStart builds a new BillingClient on the manager's context, then reports to a
 * BillingResultCallback either at once, when the client is ready, already connecting, closed or
 * cannot bind, or later through the service connection after a successful bind. onStop unregisters
 * the purchases receiver, detaches and unbinds the connection, stops the executor and marks the
 * client closed. Both handlers cast iapManager to BillingManager, and BillingClientListener and
 * BillingResultCallback receive this view model.
 */
package com.prilavex.nightclock.viewmodels;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.internal.play_billing.zzb;

import billing.BillingClientListener;
import billing.BillingManager;
import billing.BillingResultCallback;

import compat.ReceiverCompat;

import iap.IapManager;

import java.util.List;
import java.util.concurrent.ExecutorService;

import events.EventLogger;

import repository.CommonRepository;

import billingclient.BillingClient;
import billingclient.BillingResponses;
import billingclient.BillingResult;
import billingclient.BillingServiceConnection;
import billingclient.PurchasesUpdatedReceiver;

import logging.BillingLogFactory;

public final class InAppViewModel extends AndroidViewModel implements DefaultLifecycleObserver {
    public final CommonRepository commonRepository;
    /**
     * purchases and status alias these same two objects, so a value posted to either data field is
     * seen through the other name.
     */
    public final MutableLiveData purchasesData;
    public final MutableLiveData purchases;
    public final MutableLiveData statusData;
    public final MutableLiveData status;
    public final IapManager iapManager;

    public InAppViewModel(Application application, IapManager iapManagerListener, CommonRepository commonRepository) {
        super(application);
        this.iapManager = iapManagerListener;
        this.commonRepository = commonRepository;
        purchasesData = new MutableLiveData();
        purchases = purchasesData;
        statusData = new MutableLiveData();
        status = statusData;
    }

    @Override
    public final void onCreate(LifecycleOwner owner) {
    }

    @Override
    public final void onStart(LifecycleOwner owner) {
        // Throws ClassCastException if the injected IapManager is not a BillingManager.
        BillingManager manager = (BillingManager) this.iapManager;
        Context context = manager.context;
        BillingClientListener listener = new BillingClientListener(manager, this);
        // The null check runs before any client exists, so a missing context leaves
        // manager.billingClient untouched.
        if (context == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        BillingClient client = new BillingClient(context, listener);
        manager.billingClient = client;
        BillingResultCallback callback = new BillingResultCallback(manager, this);
        // A ready client skips setup entirely and reports success to the callback straight away.
        if (client.isReady()) {
            zzb.d("BillingClient", "Service connection is valid. No need to re-initialize.");
            client.logger.logEvent(BillingLogFactory.eventLog(6));
            callback.onSetupFinished(BillingResponses.ok);
        } else {
            // connectionState: 1 = connecting, 3 = closed
            int state = client.connectionState;
            // reason stays 1 only when Play Store resolves but its ServiceInfo is null; each other
            // failure branch below overwrites it before it is logged.
            int reason = 1;
            if (state == 1) {
                zzb.e("BillingClient", "Client is already in the process of connecting to billing service.");
                EventLogger logger = client.logger;
                BillingResult result = BillingResponses.connecting;
                logger.logError(BillingLogFactory.errorLog(37, 6, result));
                callback.onSetupFinished(result);
            } else if (client.connectionState == 3) {
                zzb.e("BillingClient", "Client was already closed and can't be reused. Please create another instance.");
                EventLogger logger = client.logger;
                BillingResult result = BillingResponses.closed;
                logger.logError(BillingLogFactory.errorLog(38, 6, result));
                callback.onSetupFinished(result);
            } else {
                // Marking the client as connecting here makes a second onStart during setup take
                // the already-connecting branch above.
                client.connectionState = 1;
                EventLogger receiverManager = client.receiverManager;
                IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                filter.addAction("com.android.vending.billing.ALTERNATIVE_BILLING");
                PurchasesUpdatedReceiver receiver = (PurchasesUpdatedReceiver) receiverManager.receiver;
                Context receiverContext = (Context) receiverManager.context;
                // The registered flag keeps the purchases receiver from being registered twice
                // across setups.
                if (!receiver.registered) {
                    int sdk = Build.VERSION.SDK_INT;
                    EventLogger receiverOwner = receiver.manager;
                    // From API 33 runtime receivers go through ReceiverCompat; older versions call
                    // registerReceiver directly.
                    if (sdk >= 33) {
                        ReceiverCompat.registerReceiver(receiverContext, (PurchasesUpdatedReceiver) receiverOwner.receiver, filter);
                    } else {
                        receiverContext.registerReceiver((PurchasesUpdatedReceiver) receiverOwner.receiver, filter);
                    }
                    receiver.registered = true;
                }
                zzb.d("BillingClient", "Starting in-app billing setup.");
                // The callback is handed to the connection, so a successful bind reports its
                // result later through it rather than here.
                client.serviceConnection = new BillingServiceConnection(client, callback);
                Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                intent.setPackage("com.android.vending");
                List<ResolveInfo> list = client.context.getPackageManager().queryIntentServices(intent, 0);
                if (list != null && !list.isEmpty()) {
                    ServiceInfo serviceInfo = list.get(0).serviceInfo;
                    if (serviceInfo != null) {
                        String packageName = serviceInfo.packageName;
                        String name = serviceInfo.name;
                        // Binding is only tried when the resolved service belongs to
                        // com.android.vending and has a class name.
                        if ("com.android.vending".equals(packageName) && name != null) {
                            ComponentName component = new ComponentName(packageName, name);
                            Intent bindIntent = new Intent(intent);
                            bindIntent.setComponent(component);
                            bindIntent.putExtra("playBillingLibraryVersion", client.libraryVersion);
                            // A flags value of 1 is Context.BIND_AUTO_CREATE; on success the
                            // method returns with connectionState still 1.
                            if (client.context.bindService(bindIntent, client.serviceConnection, 1)) {
                                zzb.d("BillingClient", "Service was bonded successfully.");
                                return;
                            }
                            zzb.e("BillingClient", "Connection to Billing service is blocked.");
                            reason = 39;
                        } else {
                            zzb.e("BillingClient", "The device doesn't have valid Play Store.");
                            reason = 40;
                        }
                    }
                } else {
                    reason = 41;
                }
                // Every failed path lands here: the state returns to 0, so a later onStart can try
                // again, and the callback gets the unavailable result.
                client.connectionState = 0;
                zzb.d("BillingClient", "Billing service unavailable on device.");
                EventLogger logger = client.logger;
                BillingResult result = BillingResponses.unavailable;
                logger.logError(BillingLogFactory.errorLog(reason, 6, result));
                callback.onSetupFinished(result);
            }
        }
    }

    @Override
    public final void onResume(LifecycleOwner owner) {
    }

    @Override
    public final void onPause(LifecycleOwner owner) {
    }

    @Override
    public final void onStop(LifecycleOwner owner) {
        // A null client means onStart never built one, so there is nothing to end.
        BillingClient client = ((BillingManager) this.iapManager).billingClient;
        if (client != null) {
            client.logger.logEvent(BillingLogFactory.eventLog(12));
            try {
                client.receiverManager.unregister();
                if (client.serviceConnection != null) {
                    BillingServiceConnection connection = client.serviceConnection;
                    // The listener is cleared and disconnected set under the connection's own
                    // lock, so both change together for any callback reading them under that lock.
                    synchronized (connection.lock) {
                        connection.listener = null;
                        connection.disconnected = true;
                    }
                }
                // Unbinding happens only when a service was obtained; the connection field is
                // cleared only then.
                if (client.serviceConnection != null && client.service != null) {
                    zzb.d("BillingClient", "Unbinding from service.");
                    client.context.unbindService(client.serviceConnection);
                    client.serviceConnection = null;
                }
                client.service = null;
                ExecutorService executor = client.executor;
                if (executor != null) {
                    // shutdownNow interrupts running tasks, and nulling the field stops this
                    // client from submitting more.
                    executor.shutdownNow();
                    client.executor = null;
                }
            } catch (Exception e) {
                zzb.f("BillingClient", "There was an exception while ending connection!", e);
            } finally {
                // In finally, so even after an exception the client ends closed, and a later
                // onStart on it would take the closed branch.
                client.connectionState = 3;
            }
        }
    }

    @Override
    public final void onDestroy(LifecycleOwner owner) {
    }
}
