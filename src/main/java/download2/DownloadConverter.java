/*
 * Translates between the download API types and the app's download4 types: it remaps error codes,
 * turns a DownloadInfo into a ZendaLioInfo and a ZendaLioRequest into a DownloadRequest. Every
 * method is static and no state is held. ClientOapsDownloadManager uses these methods on each
 * status update and on each request it hands to the client.
 */
package download2;

import com.heytap.market.external.download.api.ZendaLioInfo;
import com.heytap.market.external.download.api.ZendaLioRequest;
import com.heytap.market.external.download.api.ZendaLioStatus;
import com.heytap.market.external.download.api.MarketIncrementalStatus;

import app.download4.DownloadInfo;
import app.download4.DownloadRequest;

import androidx.annotation.NonNull;

public class DownloadConverter {

    /**
     * Maps the five codes -10008 to -10004 onto -11000 to -11003, with -10007 and -10005 both
     * becoming -11003. Any other code, 0 and the mapped results included, passes through, so
     * applying the method twice gives the same result as applying it once.
     */
    public static int mapErrorCode(int errorCode) {
        switch (errorCode) {
            case -10008:
                return -11001;
            case -10007:
                return -11003;
            case -10006:
                return -11002;
            case -10005:
                return -11003;
            case -10004:
                return -11000;
            default:
                return errorCode;
        }
    }

    @NonNull
    public static ZendaLioInfo toDownloadInfo(@NonNull DownloadInfo downloadInfo) {
        ZendaLioInfo.Builder builder = ZendaLioInfo.newBuilder();
        builder.pkgName = downloadInfo.getPkgName();
        // The int status goes through ZendaLioStatus first; a null result becomes UNINITIALIZED in
        // toMarketStatus.
        builder.status = toMarketStatus(ZendaLioStatus.valueOf(downloadInfo.getStatus()));
        // Incremental status is not taken from the DownloadInfo; it is always INC_UNINITIALIZED.
        builder.incStatus = MarketIncrementalStatus.INC_UNINITIALIZED;
        builder.totalLength = downloadInfo.getTotalLength();
        builder.percent = downloadInfo.getPercent();
        builder.speed = downloadInfo.getSpeed();
        builder.errorCode = mapErrorCode(downloadInfo.getErrorCode());
        builder.clientTraceId = downloadInfo.getClientTraceId();
        return new ZendaLioInfo(builder);
    }

    /**
     * A non-null status is looked up again by its own index, so a status whose valueOf(index())
     * round-trips comes back as the same constant; only null is replaced.
     */
    @NonNull
    public static ZendaLioStatus toMarketStatus(ZendaLioStatus status) {
        if (status != null) {
            return ZendaLioStatus.valueOf(status.index());
        }
        return ZendaLioStatus.UNINITIALIZED;
    }

    @NonNull
    public static DownloadRequest toDownloadRequest(@NonNull ZendaLioRequest request) {
        DownloadRequest.Builder builder = new DownloadRequest.Builder();
        // The key is set before the chained setters.
        builder.setKey(request.getPackageName());
        // Each request field goes to a named setter or a putParam entry; defaultFlag true becomes
        // flag 0 and false becomes 1, and sourceType is cast to int.
        return builder.setBackground(request.background)
                .setName(request.name)
                .setExt(request.ext)
                .setNote(request.note)
                .setFlag(request.defaultFlag ? 0 : 1)
                .setSecret(request.secret)
                .putParam("enterMod2", request.enterMod2)
                .putParam("preEnterId", request.preEnterId)
                .putParam("preEnterMod", request.preEnterMod)
                .putParam("preEnterMod2", request.preEnterMod2)
                .putParam("preChannelPkg", request.preChannelPkg)
                .setSign(request.sign)
                .putParam("tk_id", request.tkId)
                .putParam("tk_ref", request.tkRef)
                .putParam("tk_con", request.tkCon)
                .setChannel(request.getChannel())
                .putParam("ref", request.ref)
                .setUserId(request.userId)
                .setSourceType((int)request.sourceType)
                .setExtra(request.extra)
                .setTraceId(request.extra)
                .putParam("adTrackContent", request.adTrackContent)
                .putParam("sub_caller", request.subCaller)
                .build();
    }
}
