package app.download.ipc;

import com.heytap.market.external.download.api.ZendaLioInfo;
import com.heytap.market.external.download.api.ZendaLioRequest;

import app.download.callback.Callback2;
import compat.annotations.k1_2;
import compat.annotations.n0_2;
import compat.annotations.p0_2;
import result.Result2;

import java.util.List;
import java.util.Map;

public interface IpcDownloadManager {

    /**
     * isReady and isRunning answer synchronously. In IpcDownloadManagerImpl they may run the
     * one-time initialization on the calling thread.
     */
    @k1_2
    public boolean isReady();

    public void startDownload(@n0_2 ZendaLioRequest request, @p0_2 Callback2<Result2<Void>> callback);

    public void updateDownload(@n0_2 ZendaLioRequest request, @p0_2 Callback2<Result2<Void>> callback);

    /**
     * cancel and delete take no callback, so their outcome is never reported to the caller.
     */
    public void cancelDownload(@n0_2 String pkgName);

    @k1_2
    public void getVersion(@p0_2 Callback2<Result2<Integer>> callback);

    public void getDownloadInfo(@n0_2 String pkgName, @n0_2 Callback2<ZendaLioInfo> callback);

    public void getDownloadInfos(@p0_2 List<String> pkgNames, @n0_2 Callback2<Map<String, ZendaLioInfo>> callback);

    public void deleteDownload(@n0_2 String pkgName);

    public void installDownload(@n0_2 ZendaLioRequest request, @p0_2 Callback2<Result2<Void>> callback);

    @k1_2
    public boolean isRunning();
}
