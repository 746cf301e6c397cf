/*
 * Strategy interface that picks one TargetConfig from a candidate list for a given Context.
 */
package app.resolver;

import android.content.Context;

import app.target.TargetConfig;

import java.util.List;

public interface ConfigResolver {

	/**
	 * 从候选配置中选出要使用的配置。
	 */
	TargetConfig resolve(Context context, List<TargetConfig> candidates);

}
