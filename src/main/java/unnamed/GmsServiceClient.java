/*
 * Binds to one of two remote binder services, chosen by the type byte: 0 selects the ad-request
 * service and every other value selects the measurement service. Each override switches on that
 * same byte, so the descriptor, start action, minimum APK version and interface wrapper always
 * describe the same service. The constructor passes its remaining arguments to the superclass
 * unchanged.
 */
package unnamed;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

public final class GmsServiceClient extends s00 {
   /**
    * Set once in the constructor; only 0 is treated specially, so 1, 5 or -1 all mean the
    * measurement service.
    */
   public final byte type;

   public GmsServiceClient(Context context, Looper looper, int serviceId, p00 callbacks, q00 failureListener, byte type) {
      super(serviceId, callbacks, failureListener, context, looper);
      this.type = type;
   }

   @Override
   public final IInterface createServiceInterface(IBinder binder) {
      IInterface service;
      switch(this.type) {
      case 0:
         // queryLocalInterface returns an object only when the binder's implementation lives in
         // this process. That object is used directly; any other binder is wrapped in a proxy
         // carrying the same descriptor.
         IInterface adRequestService = binder.queryLocalInterface("com.google.android.gms.ads.internal.request.IAdRequestService");
         if(!(adRequestService instanceof ct7)) {
            service = new nr7(binder, "com.google.android.gms.ads.internal.request.IAdRequestService", (byte)1);
         } else {
            service = (ct7)adRequestService;
         }
         break;
      default:
         // In this branch a null binder yields no service instead of a proxy.
         if(binder == null) {
            service = null;
         } else {
            IInterface measurementService = binder.queryLocalInterface("com.google.android.gms.measurement.internal.IMeasurementService");
            // Mirrors the type-0 branch: a local implementation is used as-is, otherwise the
            // binder is wrapped.
            if(!(measurementService instanceof fb9)) {
               service = new ya9(binder);
            } else {
               service = (fb9)measurementService;
            }
         }
      }

      return service;
   }

   @Override
   public final int getMinApkVersion() {
      int version;
      switch(this.type) {
      case 0:
         version = 243300000;
         break;
      default:
         version = 12451000;
      }

      return version;
   }

   @Override
   public final String getServiceDescriptor() {
      String descriptor;
      switch(this.type) {
      case 0:
         descriptor = "com.google.android.gms.ads.internal.request.IAdRequestService";
         break;
      default:
         descriptor = "com.google.android.gms.measurement.internal.IMeasurementService";
      }

      return descriptor;
   }

   @Override
   public final String getStartServiceAction() {
      String startAction;
      switch(this.type) {
      case 0:
         startAction = "com.google.android.gms.ads.service.START";
         break;
      default:
         startAction = "com.google.android.gms.measurement.START";
      }

      return startAction;
   }
}
