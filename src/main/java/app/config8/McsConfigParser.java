/*
 * Reads an XML settings document with the platform pull parser and writes each recognised named
 * value into the single McsConfig that the parser instance owns. parse walks the events. For an
 * int, float or string element carrying exactly one attribute, that attribute supplies the setting
 * name, and the element's text supplies the value. applyConfigItem then picks the number type by
 * name, not by element kind, and calls the matching setter. string-array elements only record a
 * name for their item children. Because mcsConfig is created once per parser, repeated parse calls
 * build up and return the same object.
 */
package app.config8;

import android.text.TextUtils;
import android.util.Xml;

import java.io.IOException;
import java.io.Reader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.log.McsLog;

/**
 * 服务配置文件格式,xml
 */
public class McsConfigParser {
    public static final String LOG_TAG = "d";
    public static final String TAG_INT = "int";
    public static final String TAG_FLOAT = "float";
    public static final String TAG_STRING = "string";
    public static final String TAG_STRING_ARRAY = "string-array";
    public static final String TAG_ITEM = "item";
    /**
     * Used only for "mcs_statistic_config", whose text is read as hexadecimal.
     */
    public static final int RADIX_HEX = 16;
    /**
     * Created together with the parser, so the McsConfig constructor's region replacement has
     * already happened before parse applies any entry.
     */
    public final McsConfig mcsConfig = new McsConfig();

    public McsConfig parse(Reader reader) {
        // Holds the setting name of the element being read, so that item children can tell which
        // array they belong to. It starts as an empty string rather than null, so the equals calls
        // below need no null check.
        String lastName = "";
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(reader);
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG: {
                        if (parser.getName().equals(TAG_INT)) {
                            // Only the value of the first attribute is used, and the attribute's
                            // own name is never checked. Elements with zero attributes or more
                            // than one are skipped.
                            if (parser.getAttributeCount() == 1) {
                                lastName = parser.getAttributeValue(0);
                                // Moves one event forward to the element's text. For an empty
                                // element the next event is END_TAG, getText returns null, and
                                // applyConfigItem ignores the null.
                                eventType = parser.next();
                                applyConfigItem(lastName, parser.getText());
                            }
                        } else if (parser.getName().equals(TAG_FLOAT)) {
                            if (parser.getAttributeCount() == 1) {
                                lastName = parser.getAttributeValue(0);
                                eventType = parser.next();
                                applyConfigItem(lastName, parser.getText());
                            }
                        } else if (parser.getName().equals(TAG_STRING)) {
                            if (parser.getAttributeCount() == 1) {
                                lastName = parser.getAttributeValue(0);
                                eventType = parser.next();
                                applyConfigItem(lastName, parser.getText());
                            }
                        } else if (parser.getName().equals(TAG_STRING_ARRAY)) {
                            // Records the array's name and applies nothing itself. Only its item
                            // children can carry values.
                            if (parser.getAttributeCount() == 1) {
                                lastName = parser.getAttributeValue(0);
                            }
                        } else if (parser.getName().equals(TAG_ITEM)) {
                            // An item's text is passed on only while lastName is one of these two
                            // list names. Items under any other array are skipped.
                            if (lastName.equals("dns_push_ip_address_list") || lastName.equals(
                                    "dns_pull_ip_address_list")) {
                                eventType = parser.next();
                                applyConfigItem(lastName, parser.getText());
                            }
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        String name = parser.getName();
                        if (TextUtils.isEmpty(name)) {
                            break;
                        }
                        // Clears the name when an int, string or string-array element closes, so
                        // later item elements do not inherit a finished array's name. float end
                        // tags are not in this list.
                        if (name.equals(TAG_INT) || name.equals(TAG_STRING) || name.equals(
                                TAG_STRING_ARRAY)) {
                            lastName = "";
                        }
                        break;
                    }
                    default:
                        break;
                }
                // Runs at the end of every pass, including after the inner next() calls. After
                // reading a text value, the loop therefore resumes at the event that follows the
                // text.
                eventType = parser.next();
            }

        } catch (XmlPullParserException e) {
            McsLog.errorWithLineTag("parse--XmlPullParserException");
        } catch (IOException e) {
            McsLog.errorWithLineTag("parse--IOException");
        } finally {
            // Closes the reader on every path, so callers cannot reuse it after parse.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    McsLog.errorWithLineTag("parse--IOException");
                }
            }
        }
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(LOG_TAG, "mMcsConfig " + this.mcsConfig.toString());
        }
        // Returns the same instance even when parsing stopped early, so a partly applied document
        // cannot be told apart from a complete one.
        return this.mcsConfig;
    }

    /**
     * Ignores a null or empty name or value, and names with no case fall to default and are
     * dropped. Matching is exact and case-sensitive, including the three camelCase keys. Values
     * are not trimmed, so text such as " 30" makes the numeric parse throw NumberFormatException.
     */
    public final void applyConfigItem(final String name, final String value) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(value)) {
            return;
        }
        switch (name) {
            case "beat_time_step":
                mcsConfig.setBeatTimeStep(Long.parseLong(value));
                break;
            case "beat_time_step_success":
                mcsConfig.setBeatTimeStepSuccess(Long.parseLong(value));
                break;
            case "reconnection_number":
                mcsConfig.setReconnectionNumber(Integer.parseInt(value));
                break;
            case "connection_timeout":
                mcsConfig.setConnectionTimeout(Integer.parseInt(value));
                break;
            case "connect_factor":
                mcsConfig.setConnectFactor(Float.parseFloat(value));
                break;
            case "connect_screen_factor":
                mcsConfig.setConnectScreenFactor(Float.parseFloat(value));
                break;
            case "connect_time_wifi":
                mcsConfig.setConnectTimeWifi(Long.parseLong(value));
                break;
            case "connect_time_data_cm":
                mcsConfig.setConnectTimeDataCm(Long.parseLong(value));
                break;
            case "connect_time_data_cu":
                mcsConfig.setConnectTimeDataCu(Long.parseLong(value));
                break;
            case "connect_time_data_ct":
                mcsConfig.setConnectTimeDataCt(Long.parseLong(value));
                break;
            case "connect_time_data":
                mcsConfig.setConnectTimeData(Long.parseLong(value));
                break;
            case "beat_time_wifi":
                mcsConfig.setBeatTimeWifi(Long.parseLong(value));
                break;
            case "beat_time_data":
                mcsConfig.setBeatTimeData(Long.parseLong(value));
                break;
            case "beat_time_data_cu":
                mcsConfig.setBeatTimeDataCu(Long.parseLong(value));
                break;
            case "beat_time_data_cm":
                mcsConfig.setBeatTimeDataCm(Long.parseLong(value));
                break;
            case "beat_time_data_ct":
                mcsConfig.setBeatTimeDataCt(Long.parseLong(value));
                break;
            case "beat_time_min":
                mcsConfig.setBeatTimeMin(Long.parseLong(value));
                break;
            case "heart_beat_timeout_seconds":
                mcsConfig.setHeartBeatTimeoutSeconds(Integer.parseInt(value));
                break;
            case "beat_time_max_wifi":
                mcsConfig.setBeatTimeMaxWifi(Long.parseLong(value));
                break;
            case "beat_time_max_ct":
                mcsConfig.setBeatTimeMaxCt(Long.parseLong(value));
                break;
            case "beat_time_max_cu":
                mcsConfig.setBeatTimeMaxCu(Long.parseLong(value));
                break;
            case "beat_time_max_cm":
                mcsConfig.setBeatTimeMaxCm(Long.parseLong(value));
                break;
            case "beat_time_max_data":
                mcsConfig.setBeatTimeMaxData(Long.parseLong(value));
                break;
            case "status_mcs":
                mcsConfig.setStatusMcs(Integer.parseInt(value));
                break;
            case "max_spt_data_message_in_queue":
                mcsConfig.setMaxSptDataMessageInQueue(Integer.parseInt(value));
                break;
            case "max_spt_noti_message_in_queue":
                mcsConfig.setMaxSptNotiMessageInQueue(Integer.parseInt(value));
                break;
            case "mcs_statistic_config":
                // Reads the text as hexadecimal: "1f" gives 31 and "-10" gives -16. "ffffffff" is
                // above Integer.MAX_VALUE and throws NumberFormatException.
                mcsConfig.setMcsStatisticConfig(Integer.parseInt(value, RADIX_HEX));
                break;
            case "instant_message_stat_upload":
                // Boolean.parseBoolean returns true only for "true" in any letter case. Any other
                // text, such as "1", gives false without an exception.
                mcsConfig.setInstantMessageStatUpload(Boolean.parseBoolean(value));
                break;
            case "sms_push_state":
                mcsConfig.setSmsPushState(Integer.parseInt(value));
                break;
            case "sms_push_init_limit":
                mcsConfig.setSmsPushInitLimit(Integer.parseInt(value));
                break;
            case "key_interval_connect_time":
                mcsConfig.setKeyIntervalConnectTime(Long.parseLong(value));
                break;
            case "thresholdHeartBeatCountOfHighQuantityConnectCondition":
                mcsConfig.setThresholdHeartBeatCountOfHighQuantityConnectCondition(Integer.parseInt(value));
                break;
            case "maxImmediateConnectCountInBadConnectSituation":
                mcsConfig.setMaxImmediateConnectCountInBadConnectSituation(Integer.parseInt(value));
                break;
            case "currentCircleTimeOfRestartConnectImmediate":
                mcsConfig.setCurrentCircleTimeOfRestartConnectImmediate(Long.parseLong(value));
                break;
            case "default_app_notification_switch":
                // Stored as the raw text, with no conversion or check.
                mcsConfig.setDefaultAppNotificationSwitch(value);
                break;
            case "version":
                mcsConfig.setVersion(value);
                break;
            default:
                break;
        }
    }
}
