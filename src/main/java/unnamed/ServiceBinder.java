/*
 * Binder that holds a SampleBoundService, so code that receives this binder can reach the service
 * through its field.
 */
package unnamed;

import android.os.Binder;

import tj.tcell.client.android.common.src.utils.SampleBoundService;

public class ServiceBinder extends Binder {
	final SampleBoundService service;
	
	public ServiceBinder(SampleBoundService service) {
		super();
		this.service = service;
	}
}
