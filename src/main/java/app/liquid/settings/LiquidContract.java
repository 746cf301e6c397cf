/*
 * Pairs a view that shows the app list or an empty state with a presenter that reloads that list
 * and saves each app's switch.
 */
package app.liquid.settings;

import com.heytap.mcs.liquid.config.LiquidAppInfo;

import java.util.List;

import ui.presenter.PresenterView;

public interface LiquidContract {
    interface View2 extends PresenterView {
        void showApps(List<LiquidAppInfo> apps);
        void setEmptyState(boolean isEmpty);
    }
    interface Presenter extends ui.presenter.Presenter<View2> {
        public void refresh();
        void setAppSwitch(String pkg, boolean open);
    }
}
