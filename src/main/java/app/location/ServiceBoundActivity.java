/*
 * Activity base that requests BleLocationService, NsdHelperService and FileTransferService through
 * a ServiceClient created in onCreate, with itself as the callback. onServiceAvailable sends each
 * service to a typed hook by its runtime type. The hooks are empty, so subclasses override only
 * those they need, and any other Service type is ignored.
 */
package app.location;

import android.app.Service;
import android.os.Bundle;

import de.melledor.cop.zx1companion.NsdHelperService;
import de.melledor.cop.zx1companion.common.ServiceClient;
import de.melledor.cop.zx1companion.filetransfer.FileTransferService;
import de.melledor.cop.zx1companion.location.BleLocationService;

import androidx.appcompat.app.AppCompatActivity;

import app.connectivity.ServiceCallback;

public abstract class ServiceBoundActivity extends AppCompatActivity implements ServiceCallback {
    protected ServiceClient serviceClient;

    @Override
    public void onServiceAvailable(Service service) {
        if (service instanceof BleLocationService) {
            onBleLocationServiceBound((BleLocationService) service);
        } else if (service instanceof NsdHelperService) {
            onNsdHelperServiceBound((NsdHelperService) service);
        } else if (service instanceof FileTransferService) {
            onFileTransferServiceBound((FileTransferService) service);
        }
    }

    protected void onBleLocationServiceBound(BleLocationService service) {
    }

    protected void onNsdHelperServiceBound(NsdHelperService service) {
    }

    protected void onFileTransferServiceBound(FileTransferService service) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing this as the callback is what routes availability to onServiceAvailable.
        this.serviceClient = new ServiceClient(this, getLifecycle(), this, BleLocationService.class, NsdHelperService.class, FileTransferService.class);
    }
}
