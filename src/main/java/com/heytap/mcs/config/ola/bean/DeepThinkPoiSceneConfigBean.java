/*
 * Gson target for a list of POI scene entries, each a name and an on/off flag;
 * DeepThinkSceneKeyMapper and PoiSceneSwitchFunction extract those two values from each entry.
 */
package com.heytap.mcs.config.ola.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class DeepThinkPoiSceneConfigBean extends BaseConfigBean {

    @SerializedName("data")
    private List<PoiSceneItem> data;

    public DeepThinkPoiSceneConfigBean() {
    }

    public List<PoiSceneItem> getData() {
        return data;
    }

    public static class PoiSceneItem {
        /**
         * The name is read from the poi_scene_switch key, not a name key, so the JSON must carry
         * the scene name there.
         */
        @SerializedName("poi_scene_switch")
        private String sceneName;
        /**
         * Primitive, so a missing key leaves false.
         */
        @SerializedName("scene_switch")
        private boolean sceneSwitch;

        public String getSceneName() {
            return sceneName;
        }

        public boolean getSceneSwitch() {
            return sceneSwitch;
        }

        /**
         * Setters let items be built or changed outside deserialization.
         */
        public void setSceneName(String sceneName) {
            this.sceneName = sceneName;
        }

        public void setSceneSwitch(boolean sceneSwitch) {
            this.sceneSwitch = sceneSwitch;
        }

        @Override
        public String toString() {
            return "PoiScene{" +
                    "sceneName='" + sceneName + '\'' +
                    ", sceneSwitch=" + sceneSwitch +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "DeepThinkPoiSceneConfigBean{" +
                "data=" + data +
                super.toString()+
                '}';
    }
}
