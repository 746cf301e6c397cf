/*
 * Converts between a list of notification whitelist channel beans and the protobuf
 * NotificationWhiteListMainData bytes that hold them. Decoding copies only the fields the message
 * marks as present. Encoding sets only non-null bean fields and skips beans whose hasValue() is
 * false, so absent values stay unset in both directions. Null input gives null output either way.
 */
package app.util;

import com.heytap.mcs.taldalor.model.notification.NotificationWhiteListChannelBean;
import com.heytap.push.proto.StorageProto;
import com.google.protobuf.AbstractMessageLite;

import java.util.ArrayList;
import java.util.List;

public class WhiteListProtoCodec {
    public static ArrayList<NotificationWhiteListChannelBean> decodeWhiteList(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        ArrayList<NotificationWhiteListChannelBean> list = new ArrayList<>();
        // Malformed bytes make parseFrom throw, and the swallowed exception means the caller gets
        // an empty list, not null; only null input gives null.
        try {
            StorageProto.NotificationWhiteListMainData whiteListMainData = StorageProto.NotificationWhiteListMainData.parseFrom(bytes);
            if (whiteListMainData != null) {
                for (StorageProto.NotificationWhiteListChannelData whiteListChannelData : whiteListMainData.getNotificationWhiteListChannelDataListList()) {
                    NotificationWhiteListChannelBean bean = new NotificationWhiteListChannelBean();
                    // The has checks leave a bean field at its own default when the message lacks
                    // that field, instead of writing the proto default value.
                    if (whiteListChannelData.hasPackageName()) {
                        bean.setPackageName(whiteListChannelData.getPackageName());

                    }
                    if (whiteListChannelData.hasChannelId()) {
                        bean.setChannelId(whiteListChannelData.getChannelId());
                    }
                    if (whiteListChannelData.hasPermission()) {
                        bean.setPermission(whiteListChannelData.getPermission());
                    }
                    if (whiteListChannelData.hasSound()) {
                        bean.setSound(whiteListChannelData.getSound());
                    }
                    if (whiteListChannelData.hasVibrate()) {
                        bean.setVibrate(whiteListChannelData.getVibrate());
                    }
                    if (whiteListChannelData.hasBanner()) {
                        bean.setBanner(whiteListChannelData.getBanner());
                    }
                    if (whiteListChannelData.hasLock()) {
                        bean.setLock(whiteListChannelData.getLock());
                    }
                    // Every channel entry becomes a bean, even one with no fields set.
                    list.add(bean);
                }
            }
        } catch (Exception e) {
        }
        return list;
    }

    public static byte[] encodeWhiteList(List<NotificationWhiteListChannelBean> list) {
        if (list == null) {
            return null;
        }
        StorageProto.NotificationWhiteListMainData.Builder whiteListMainData = StorageProto.NotificationWhiteListMainData.newBuilder();
        for (NotificationWhiteListChannelBean bean : list) {
            StorageProto.NotificationWhiteListChannelData.Builder whiteListChannelData = StorageProto.NotificationWhiteListChannelData.newBuilder();
            // Beans that report no value produce no entry at all, so decoding the result can give
            // a shorter list than the one encoded.
            if (bean.hasValue()) {
                // The null checks are needed because protobuf builder setters throw
                // NullPointerException when given null.
                if (bean.getPackageName() != null) {
                    whiteListChannelData.setPackageName(bean.getPackageName());
                }
                if (bean.getChannelId() != null) {
                    whiteListChannelData.setChannelId(bean.getChannelId());
                }
                if (bean.getPermission() != null) {
                    whiteListChannelData.setPermission(bean.getPermission());
                }
                if (bean.getSound() != null) {
                    whiteListChannelData.setSound(bean.getSound());
                }
                if (bean.getVibrate() != null) {
                    whiteListChannelData.setVibrate(bean.getVibrate());
                }
                if (bean.getBanner() != null) {
                    whiteListChannelData.setBanner(bean.getBanner());
                }
                if (bean.getLock() != null) {
                    whiteListChannelData.setLock(bean.getLock());
                }
                whiteListMainData.addNotificationWhiteListChannelDataList(whiteListChannelData.build());
            }
        }
        AbstractMessageLite message = whiteListMainData.build();
        byte[] bytes = null;
        try {
            // A failure here is swallowed and gives null, unlike an empty input list, which
            // encodes to a message with no entries and so to a zero-length array.
            bytes = message.toByteArray();
        } catch (Exception e) {

        }
        return bytes;
    }
}
