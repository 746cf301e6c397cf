/*
 * Validates a task's token. parseTokenInfo decrypts the token string and parses the resulting
 * JSON. checkToken compares the parsed fields with the task and the device, returning 1 on success
 * or the code of the first check that fails. The checks run in a fixed order: empty or unparsable
 * 6, package 3, loading type 16, target entity 5 (loading type 1 only), expiry 4, trace id 13,
 * device id 14. A token that would fail several checks reports only the first.
 */
package token;

import android.content.Context;
import android.text.TextUtils;

import app.log.McsLog;
import app.openid.OpenIdHelper;

import com.heytap.mcs.liquid.model.LiquidTaskInfoModel;
import com.heytap.mcs.liquid.service.download.auth.LiquidCipherHelper;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class TokenValidator {

    public static final String TAG = TokenValidator.class.getSimpleName();

    public static TokenInfo parseTokenInfo(String tokenStr) {
        String info = null;
        try {
            // Each of the six crypto exceptions below is logged and swallowed, leaving info null,
            // so the method returns null. Runtime exceptions from decryptToken are not caught and
            // propagate.
            info = LiquidCipherHelper.decryptToken(tokenStr);
        } catch (NoSuchAlgorithmException e) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "parseTokenInfo -- " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        } catch (InvalidKeySpecException e) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "parseTokenInfo -- " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        } catch (NoSuchPaddingException e) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "parseTokenInfo -- " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        } catch (InvalidKeyException e) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "parseTokenInfo -- " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        } catch (IllegalBlockSizeException e) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "parseTokenInfo -- " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        } catch (BadPaddingException e) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "parseTokenInfo -- " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }

        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "parseTokenInfo -- " + info);
        }

        return TokenInfo.parse(info);
    }

    /**
     * 校验token.
     */
    public static int checkToken(Context context, LiquidTaskInfoModel taskInfoModel) {

        // taskInfoModel must be non-null, because it is dereferenced without a check.
        String tokenStr = taskInfoModel.getToken();

        // tokenStr 为空
        if (TextUtils.isEmpty(tokenStr)) {
            return 6;
        }

        // 解析token
        TokenInfo tokenInfo = parseTokenInfo(tokenStr);
        if (tokenInfo == null) {
            return 6;
        }

        // 包名不同 ，token验证不通过
        if (!TextUtils.equals(taskInfoModel.getPackageName(), tokenInfo.getPackageName())) {
            return 3;
        }

        // 加载类型不一致
        if (!TextUtils.equals(String.valueOf(taskInfoModel.getLoadingType()), tokenInfo.getLoadingType())) {
            return 16;
        }

        // 加载类型为1时校验targetEntityName
        if (taskInfoModel.getLoadingType() == 1) {
            if (!TextUtils.equals(taskInfoModel.getTargetEntityName(), tokenInfo.getTargetEntityName())) {
                return 5;
            }
        }
        // token过期
        if (tokenInfo.getExpireTimeMillis() < System.currentTimeMillis()) {
            return 4;
        }

        // TextUtils.equals treats two nulls as equal but null and "" as different. A missing
        // traceId parses as "", so a task whose trace id is null fails with 13.
        if (!TextUtils.equals(tokenInfo.getTraceId(), taskInfoModel.getTraceId())) {
            return 13;
        }

        // Compares the device's current id from OpenIdHelper.getDuid with the duid carried in the
        // token.
        if (!TextUtils.equals(OpenIdHelper.getDuid(context), tokenInfo.getDeviceId())) {
            return 14;
        }

        return 1;
    }

}
