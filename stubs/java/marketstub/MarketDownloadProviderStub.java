// Stand-in for the app store, another app: its download provider hands out its download service,
// which here keeps each app's download state in memory. Start, pause and resume set the state and
// tell the app's observers; queries read it. Nothing is downloaded, incremental updates are not
// supported, and the terms check always reports that they were not accepted.
package marketstub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;

import com.heytap.market.external.download.api.AidlCheckCtaCallback;
import com.heytap.market.external.download.api.AidlDownloadManager;
import com.heytap.market.external.download.api.AidlDownloadObserver;
import com.heytap.market.external.download.api.AidlDownloadOprationCallback;
import com.heytap.market.external.download.api.AidlDownloadQueryBatchCallback;
import com.heytap.market.external.download.api.AidlDownloadQueryCallback;
import com.heytap.market.external.download.api.ZendaLioInfo;
import com.heytap.market.external.download.api.ZendaLioNotifyInterval;
import com.heytap.market.external.download.api.ZendaLioRequest;
import com.heytap.market.external.download.api.ZendaLioStatus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.download3.ExternalDownloadBinders;

public class MarketDownloadProviderStub extends ContentProvider {
    public final DownloadService service = new DownloadService();

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (ExternalDownloadBinders.externalDownloadMethod.equals(method)) {
            return ExternalDownloadBinders.wrapExternalBinder(service);
        }
        return null;
    }

    public static class DownloadService extends AidlDownloadManager.Stub {
        private final Map<String, ZendaLioInfo> infos = new ConcurrentHashMap<>();
        private final Map<String, List<AidlDownloadObserver>> observers = new ConcurrentHashMap<>();
        public final List<ZendaLioRequest> requests = new CopyOnWriteArrayList<>();

        private void setStatus(ZendaLioRequest request, ZendaLioStatus status, AidlDownloadOprationCallback callback)
                throws RemoteException {
            requests.add(request);
            ZendaLioInfo.Builder builder = ZendaLioInfo.newBuilder();
            builder.pkgName = request.getPackageName();
            builder.status = status;
            ZendaLioInfo info = new ZendaLioInfo(builder);
            infos.put(request.getPackageName(), info);
            if (callback != null) {
                callback.onOperationResult(200, "success");
            }
            List<AidlDownloadObserver> list = observers.get(request.getPackageName());
            if (list != null) {
                for (AidlDownloadObserver observer : list) {
                    observer.onDownloadUpdate(request.getPackageName(), info);
                }
            }
        }

        @Override
        public void setNotifyInterval(ZendaLioNotifyInterval interval) {
        }

        @Override
        public void startDownload(ZendaLioRequest request, AidlDownloadOprationCallback callback) throws RemoteException {
            setStatus(request, ZendaLioStatus.STARTED, callback);
        }

        @Override
        public void resumeDownload(ZendaLioRequest request, AidlDownloadOprationCallback callback) throws RemoteException {
            setStatus(request, ZendaLioStatus.STARTED, callback);
        }

        @Override
        public void pauseDownload(ZendaLioRequest request, AidlDownloadOprationCallback callback) throws RemoteException {
            setStatus(request, ZendaLioStatus.PAUSED, callback);
        }

        @Override
        public void queryDownload(String pkgName, AidlDownloadQueryCallback callback) throws RemoteException {
            callback.onQueryResult(200, "success", infos.get(pkgName));
        }

        @Override
        public void queryDownloadBatch(List<String> pkgNames, AidlDownloadQueryBatchCallback callback) throws RemoteException {
            Map<String, ZendaLioInfo> result = new HashMap<>();
            for (String pkgName : pkgNames) {
                result.put(pkgName, infos.get(pkgName));
            }
            callback.onBatchQueryResult(200, "success", result);
        }

        @Override
        public void registerObserver(String pkgName, AidlDownloadObserver observer) {
            List<AidlDownloadObserver> list = observers.get(pkgName);
            if (list == null) {
                list = new CopyOnWriteArrayList<>();
                observers.put(pkgName, list);
            }
            list.add(observer);
        }

        @Override
        public void unregisterObserver(String pkgName, AidlDownloadObserver observer) {
            List<AidlDownloadObserver> list = observers.get(pkgName);
            if (list != null) {
                list.remove(observer);
            }
        }

        @Override
        public boolean isSupported() {
            return false;
        }

        @Override
        public void registerCtaCallback(AidlCheckCtaCallback callback) throws RemoteException {
            callback.reportCheckResult(200, "success", 0);
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
