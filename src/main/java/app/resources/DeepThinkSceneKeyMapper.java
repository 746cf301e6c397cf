/*
 * Holds a single static, non-final integer view ID inside a nested ViewIds class.
 */
package app.resources;

public final class DeepThinkSceneKeyMapper {
    public static final class ViewIds {
        public static int view_tree_view_model_store_owner = 2131297022;
    }
}
