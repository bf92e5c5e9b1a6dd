/*
 * Tracks the Wi-Fi networks of the notification service on its handler: each network that comes
 * or goes updates activeNetworks, then the service's Wi-Fi state.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.Network;

import com.mitetia.demo.notifications.ToomNotificationService;

public final class NetworkCallback extends ConnectivityManager.NetworkCallback {
   public final ToomNotificationService service;

   public NetworkCallback(int type, ToomNotificationService service) {
      this.service = service;
   }

   @Override
   public void onAvailable(Network network) {
      this.service.handler.post(() -> {
         this.service.activeNetworks.add(network);
         ToomNotificationService.updateWifiState(this.service);
      });
   }

   @Override
   public void onLost(Network network) {
      this.service.handler.post(() -> {
         this.service.activeNetworks.remove(network);
         ToomNotificationService.updateWifiState(this.service);
      });
   }
}
