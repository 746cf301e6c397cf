/*
 * Maps a PoiSceneItem to its scene name, which Gson fills from the poi_scene_switch JSON key;
 * other input types throw ClassCastException.
 */
package com.heytap.mcs.config.ola;

import com.heytap.mcs.config.ola.bean.DeepThinkPoiSceneConfigBean;

import java.util.function.Function;

public final class DeepThinkSceneKeyMapper implements Function {
	@Override
	public Object apply(Object scene) {
		DeepThinkPoiSceneConfigBean.PoiSceneItem item = (DeepThinkPoiSceneConfigBean.PoiSceneItem) scene;
		return item.getSceneName();
	}
}
