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
     * Listed codes map to market codes, with -10007 and -10005 both giving -11003; others pass
     * through unchanged. No output is also an input, so mapping twice changes nothing: -10008
     * gives -11001, and -11001 stays -11001.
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
        // Builder fields are set directly; the incremental status is always INC_UNINITIALIZED
        // here.
        ZendaLioInfo.b_2 builder = ZendaLioInfo.x();
        builder.a = downloadInfo.getPkgName();
        // The int status goes through ZendaLioStatus first; a null result becomes UNINITIALIZED in
        // toMarketStatus.
        builder.e = toMarketStatus(ZendaLioStatus.valueOf(downloadInfo.getStatus()));
        builder.f = MarketIncrementalStatus.INC_UNINITIALIZED;
        builder.h = downloadInfo.getTotalLength();
        builder.g = downloadInfo.getPercent();
        builder.i = downloadInfo.getSpeed();
        builder.j = mapErrorCode(downloadInfo.getErrorCode());
        builder.k = downloadInfo.getClientTraceId();
        return new ZendaLioInfo(builder);
    }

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
        // The key is set on the field directly, before the chained setters.
        builder.key = request.u();
        return builder.setBackground(request.N())
                .setName(request.F())
                .setExt(request.t())
                .setNote(request.D())
                .setFlag(request.O() ? 0 : 1)
                .setSecret(request.w())
                .putParam("enterMod2", request.x())
                .putParam("preEnterId", request.z())
                .putParam("preEnterMod", request.A())
                .putParam("preEnterMod2", request.B())
                .putParam("preChannelPkg", request.y())
                .setSign(request.C())
                .putParam("tk_id", request.H())
                .putParam("tk_ref", request.I())
                .putParam("tk_con", request.G())
                .setChannel(request.n())
                .putParam("ref", request.q())
                .setUserId(request.a())
                .setSourceType((int)request.g())
                .setExtra(request.b())
                .setTraceId(request.b())
                .putParam("adTrackContent", request.r())
                .putParam("sub_caller", request.E())
                .build();
    }
}
