/*
 * Declares the cloud-config interface for code "ip_config", whose getIpConfigs stream
 * CloudConfigManager2 subscribes to for IP strategy.
 */
package app.cloudconfig3;

import com.heytap.nearx.tangramconfig.anotation.Config;
import com.heytap.nearx.tangramconfig.observable.Observable;
import com.heytap.onepush.config.connect.ConfigMapEntity;

import java.util.List;

@Config(configCode = "ip_config")
public interface IpConfigApi {

	Observable<List<ConfigMapEntity>> getIpConfigs();

}
