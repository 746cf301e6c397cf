/*
 * A task of type 5 that deletes all collected app data and reports success, so HashTaskManager
 * marks it done on its first run.
 */
package app.task;

import com.heytap.mcs.BaseApplication;

import app.database.PushMessageDao;

public class SyncTask extends BaseTask {

    @Override
    public int getType() {
        return 5;
    }

    @Override
    public int getPriority() {
        return 1;
    }

    @Override
    public boolean process() {
        PushMessageDao.deleteAllAppDataCollect(BaseApplication.getAppContext());
        return true;
    }
}
