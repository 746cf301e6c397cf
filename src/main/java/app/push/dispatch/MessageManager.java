/*
 * Receives connection packets as a listener, records the highest packet id seen, and routes each
 * packet by message type. Types 0x01 and 0x02 have their payload copied out, decrypted when a key
 * is present and handed to the parser as a batch or single message. Type 0x03 is answered with an
 * ack carrying the current highest id, and anything else is logged. The highest id lives in a
 * static volatile field guarded by synchronized methods and is written to the persisted store on
 * every increase. init must run before the first event, since the constructors leave the parser
 * and dedup cache null.
 */
package app.push.dispatch;

import android.text.TextUtils;

import app.connection.ByteMessage;
import app.connection.NettyMessage;
import app.context.AppContextHolder;
import app.event2.Listener;
import app.log3.Logger2;
import app.push.AppUtils;
import app.push.cache.MmkvMessageStore;
import app.push.cache.RepeatMessageProcessor;
import app.register.AppRegisterUtils;

import com.heytap.onepush.connect.ConnectClient;
import com.heytap.onepush.connect.tools.CryptoUtils;
import com.heytap.onepush.message.parser.WelsariaMessageParser;
import com.heytap.onepush.proto.OnePushProto;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;

import javax.crypto.SecretKey;

import welsaria.PushServiceFacade;

/**
 * 消息管理器类
 * 负责处理来自服务器的消息接收、解析、确认等核心功能。
 * <p>
 * 该类提供以下功能：
 * 1. 解析不同类型的消息
 * 2. 管理消息序列号
 * 3. 发送消息确认
 * 4. 验证注册状态
 * 5. 构建消息键值
 */
public class MessageManager implements Listener<NettyMessage> {
    public static final String TAG = "MessageManager";

    /**
     * 消息包类型常量
     */
    public static final byte PACKET_TYPE_MESSAGE = 0x01;
    /**
     * Message type routed to parseSingleMessage, while PACKET_TYPE_MESSAGE goes to
     * parseBatchMessage.
     */
    public static final byte PACKET_TYPE_MESSAGE_ALT = 0x02;
    /**
     * Incoming type that triggers an ack with an empty seq list instead of parsing.
     */
    public static final byte PACKET_TYPE_ACK = 0x03;
    /**
     * 缓存实例，用于消息去重
     */
    public RepeatMessageProcessor messageCache;
    /**
     * 消息解析器，用于解析不同类型的消息
     */
    public WelsariaMessageParser messageParser;
    /**
     * -1 marks that no id has been seen yet; any larger packet id replaces it in updateMaxSeq.
     */
    public static final long INVALID_SEQ = -1L;
    public static volatile long maxSeq = INVALID_SEQ;
    public static final String KEY_MAX_SEQ = "max_seq";
    public static final String KEY_MIN_INBOX_ID = "min_inbox_id";
    /**
     * Starting value for the inbox id counter; nextMinInboxId subtracts one before storing, so the
     * first id handed out is -3.
     */
    public static final int DEFAULT_MIN_INBOX_ID = -2;

    public MessageManager() {
    }

    // 供单例持有者创建实例,参数未使用
    public MessageManager(int i) {
    }

    /**
     * Returns the holder's eagerly created instance; the holder does not call init on it.
     */
    public static MessageManager getInstance() {
        return MessageManagerHolder.getInstance();
    }

    /**
     * Adds the id to the same dedup cache that hasCachedMessage checks.
     */
    public void deleteCachedMessage(String messageId) {
        messageCache.addId(messageId);
    }

    /**
     * 检查包名是否已注册
     *
     * @param packageName 应用包名
     * @param appId       应用ID
     * @return 是否已注册
     */
    public boolean isMessageAllowed(String packageName, int appId) {
        // A null or empty package name is refused without asking the connector.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        return PushServiceFacade.InstanceHolder.getInstance().getConnector().isEnabled(AppContextHolder.getContext(), packageName, appId);
    }

    /**
     * 构建消息键值
     *
     * @param pkgName 应用包名
     * @param appId   应用ID
     * @return 构建的消息键值
     */
    public String buildMessageKey(String pkgName, int appId) {
        // The key is the token stored locally for this package and app id.
        return AppRegisterUtils.getTokenFromLocal(pkgName, appId);
    }

    public synchronized long getMaxSeq() {
        return maxSeq;
    }

    /**
     * 监听消息
     */
    @Override
    public void onEvent(NettyMessage event) {
        final byte biz = event.getBusinessType();
        final byte msgType = event.getMessageType();
        final long packetId = event.getPacketId();
        Logger2.fatalWithTag(TAG, "mcsVersion:" + AppUtils.getVersionDesc(AppContextHolder.getContext()) + ", handleMessage:" + event);
        // The max id is updated before routing, so every packet, including ones with an unknown
        // type, can raise and persist it.
        long maxSeq2 = updateMaxSeq(packetId);
        if (msgType == PACKET_TYPE_MESSAGE || msgType == PACKET_TYPE_MESSAGE_ALT) {
            ByteBuf buf = event.getPayload();
            // Reading the bytes advances the buffer's reader index, so the payload can be read
            // this way only once.
            byte[] feed = new byte[buf.readableBytes()];
            buf.readBytes(feed);
            parseMessage(event.getSecretKey(), biz, msgType, packetId, feed);
        } else if (msgType == MessageManager.PACKET_TYPE_ACK) {
            // The ack carries the highest stored id, which can exceed this packet's own id: with
            // 10 stored and packet 7 arriving, the ack is sent with 10.
            sendAckForPushMsg(biz, msgType, maxSeq2, new ArrayList<>());
        } else {
            Logger2.errorWithTagPlain(TAG, "unknown packet type:" + msgType);
        }
    }

    public void init() {
        // Parser and cache are created here and not in a constructor, so any use of them before
        // init fails.
        messageParser = new WelsariaMessageParser(0);
        messageCache = new RepeatMessageProcessor();
        // Restores the persisted highest id, or -1 when none was saved, without writing it back.
        setMaxSeq(MmkvMessageStore.SingletonHolder.getInstance().getLong(KEY_MAX_SEQ, INVALID_SEQ));
    }

    public boolean hasCachedMessage(String msgId) {
        return messageCache.containsId(msgId);
    }

    /**
     * 解析消息,有密钥时先解密
     */
    public void parseMessage(SecretKey secretKey, byte biz, byte msgType, long localSeq, byte[] binary) {
        try {
            byte[] content = binary;
            // Decryption runs only with a key whose encoded form is non-null and non-empty;
            // otherwise the bytes are parsed as received.
            if (secretKey != null && secretKey.getEncoded() != null && secretKey.getEncoded().length > 0) {
                content = CryptoUtils.aesDecrypt(binary, secretKey);
            }
            if (msgType == PACKET_TYPE_MESSAGE) {
                messageParser.parseBatchMessage(biz, msgType, localSeq, content);
            } else if (msgType == PACKET_TYPE_MESSAGE_ALT) {
                messageParser.parseSingleMessage(biz, msgType, localSeq, content);
            }
            // Called after every parsed message; WelsariaMessageCacheManager limits the actual work
            // to once per 3 hours.
            WelsariaMessageCacheManager.startProcess(AppContextHolder.getContext());
        } catch (Throwable e) {
            // Throwable is caught so a decrypt or parse failure is logged and does not escape
            // onEvent.
            Logger2.errorWithTagAndCause(TAG, "parseMessage e:", e);
        }
    }

    public void sendAckForPushMsg(byte biz, byte msgType, long seq, ArrayList<Long> seqIdList) {
        if (seqIdList != null) {
            Logger2.debugWithTag(TAG, "sendAckForPushMsg msgPushType:" + msgType + ", packetId:" + seq + ", seqList:" + seqIdList);
        }
        // The payload is a protobuf ack listing the given seq ids; the outgoing packet reuses the
        // incoming business and message type, with seq as its id.
        byte[] payload = OnePushProto.WelsaRiaAckPayload.newBuilder().addAllSeqIdList(seqIdList).build().toByteArray();
        ByteMessage mcsMessage = new ByteMessage(biz, msgType, seq, payload);
        ConnectClient.getInstance().sendPacket(mcsMessage);
    }

    public synchronized void setMaxSeq(long maxSeq) {
        MessageManager.maxSeq = maxSeq;
    }

    public final synchronized long updateMaxSeq(long seq) {
        // The value only rises: with 5 stored, seq 9 is persisted and 9 returned, while a later
        // seq 3 changes nothing and still returns 9.
        if (MessageManager.maxSeq < seq) {
            // 保存seq值
            MmkvMessageStore.SingletonHolder.getInstance().putLong(KEY_MAX_SEQ, seq);
            MessageManager.maxSeq = seq;
        }
        return MessageManager.maxSeq;
    }

    public synchronized int nextMinInboxId() {
        // Reads, decrements and stores under the instance lock, so each call returns a new lower
        // id (-3, then -4, and so on), and the count carries across restarts because it is
        // persisted.
        int minInboxId = MmkvMessageStore.SingletonHolder.getInstance().getInt(KEY_MIN_INBOX_ID, DEFAULT_MIN_INBOX_ID) - 1;
        MmkvMessageStore.SingletonHolder.getInstance().putInt(KEY_MIN_INBOX_ID, minInboxId);
        return minInboxId;
    }

    /**
     * 单例持有者类
     * 用于实现MessageManager的单例模式
     */
    public static class MessageManagerHolder {
        /**
         * Built on class load with the unused-int constructor; init still has to be called on it.
         */
        public static final MessageManager INSTANCE = new MessageManager(0);

        /**
         * 获取MessageManager的单例实例
         *
         * @return MessageManager实例
         */
        public static MessageManager getInstance() {
            return INSTANCE;
        }
    }
}
