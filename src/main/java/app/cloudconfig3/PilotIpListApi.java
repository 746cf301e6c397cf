package app.cloudconfig3;

import com.heytap.nearx.tangramconfig.anotation.Config;
import com.heytap.nearx.tangramconfig.observable.Observable;
import com.heytap.onepush.config.ip.WelsaRiaPilotIpEntity;

/**
 * This code must equal the "welsaria_pilot_iplists" string that CloudConfigManager2 uses for create
 * and for the version lookup.
 */
@Config(configCode = "welsaria_pilot_iplists")
public interface PilotIpListApi {

	Observable<WelsaRiaPilotIpEntity> getData();

}
