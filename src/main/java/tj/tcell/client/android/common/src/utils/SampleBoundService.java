/*
 * Bound service that hands every client the same ServiceBinder, which is created once per service
 * instance with a reference to the service.
 */
package tj.tcell.client.android.common.src.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.ServiceBinder;

public class SampleBoundService extends Service
{


    IBinder binder = new ServiceBinder(this);

    @Override
    public IBinder onBind(Intent intent)
    {
        return this.binder;
    }
}
