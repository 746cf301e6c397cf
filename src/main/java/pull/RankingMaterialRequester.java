package pull;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import com.heytap.push.proto.PushProto;

import java.io.IOException;
import java.util.function.Consumer;

import app.log.McsLog;
import httpclient.HttpClientManager;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches new materials for a ranking message from the message's material update url; the body
 * is a PullResponse.
 */
public class RankingMaterialRequester {
    public static final String TAG = "RankingMaterialRequester";

    /**
     * A message without an update url makes no request. A failed request or an unreadable body
     * calls nothing.
     */
    public static void requestMaterials(NotificationMessage2 message, Consumer<PushProto.PullResponse> callback) {
        String url = message.getMaterialUpdateUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        HttpClientManager.getInstance().enqueue(new Request.Builder().url(url).build(), new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                McsLog.errorTagged(TAG, "requestMaterials failed: " + e.getLocalizedMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                try (Response r = response) {
                    if (r.isSuccessful() && r.body() != null) {
                        callback.accept(PushProto.PullResponse.parseFrom(r.body().bytes()));
                    }
                }
            }
        });
    }
}
