package com.heytap.mcs.config.ola;

import com.heytap.mcs.config.ola.bean.DeepThinkPoiSceneConfigBean;

import java.util.function.Function;

public final class PoiSceneSwitchFunction implements Function {
	@Override
	public Object apply(Object scene) {
		DeepThinkPoiSceneConfigBean.PoiSceneItem item = (DeepThinkPoiSceneConfigBean.PoiSceneItem) scene;
		// The boolean is boxed to Boolean because apply returns Object.
		return item.getSceneSwitch();
	}
}
