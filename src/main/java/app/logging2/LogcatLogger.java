/*
 * Writes LogEvents to Android logcat. init stores the config; when LogUtil reports ready it opens
 * LogGate and sets level 1, otherwise it uses the config's logLevel. log drops events below that
 * level and prints long messages in 3072-character chunks. Upload is not supported, and this is
 * reported to the listener.
 */
package app.logging2;

import android.util.Log;

import ad.upload.LogConfig;
import ad.upload.UploadListener;
import ad.upload.UploadParams;
import app.logevent.LogEvent;
import app.logging.LogGate;
import app.logutil.LogUtil;

public class LogcatLogger implements LogSink{
    /**
     * -1 means no level has been set, and log discards every event until init or setLevel assigns
     * one.
     */
    public int level = -1;
    public LogConfig config;
    //实现logsink接口
    @Override
    public void init(LogConfig config) {
        this.config =config;
        // Any exception from LogUtil, or a null config on the not-ready path, is swallowed and
        // leaves level unchanged.
        try {
            LogUtil.prepare();
            if(LogUtil.isReady()){
                LogGate.enabled=true;
                LogUtil.activate();
                level = 1;
            }else{
                level=this.config.logLevel;
            }
        }catch (Throwable ignore){}
    }
    @Override
    public void setLevel(int level) {
        int mostLevel;
        // While LogUtil is ready the level is pinned to 1 and the argument is ignored.
        if(LogUtil.isReady()){
            mostLevel=1;
        }else {
            mostLevel=level;
        }
        this.level=mostLevel;
    }

    @Override
    public void setDebug(boolean debug) {

    }

    @Override
    public void log(LogEvent event) {
        //消息体为空 ，直接返回
        if(event==null||event.payload==null||event.context==null){
            return;
        }
        int level = event.priority;
        try{
            // With this.level at 3, an event of priority 2 is dropped and one of priority 4 is
            // printed.
            if(!LogGate.isEnabled()||this.level==-1||level<this.level){
                //日志开关为关闭状态，筛选等级未配置 ，外部等级小于 内部log配置等级，均返回
                return;
            }
            String msg = LogUtil.format(event);
            String tag = config.tag;
            //超过3072个字符时分段输出
            if(msg.length()<=3072) {
                printLog(level, tag, msg);
            }else{
                // A 7000-character message prints as three pieces: 0 to 3072, 3072 to 6144, and
                // the remaining 6144 to 7000 through substring(index).
                int index = 0;
                int maxLength = msg.length();
                int countOfSub = 3072;
                String sub;
                while (index < maxLength) {
                    if (maxLength <= index + countOfSub) {
                        sub = msg.substring(index);
                    } else {
                        sub = msg.substring(index, countOfSub + index);
                    }
                    index += countOfSub;
                    printLog(level, tag, sub);
                }
            }

        }catch (Throwable ignore){
        }
    }

    @Override
    public void flush() {

    }
    @Override
    public void setFilterLevel(int level) {

    }
    /**
     * Priorities 1 to 5 map to verbose, debug, info, warn and error, and any other value prints
     * nothing.
     */
    public final void printLog( int priorty,String tag,String msg){
        switch (priorty) {
            case 1:
                Log.v(tag, msg);
                break;
            case 2:
                Log.d(tag, msg);
                break;
            case 3:
                Log.i(tag, msg);
                break;
            case 4:
                Log.w(tag, msg);
                break;
            case 5:
                Log.e(tag, msg);
                break;
        }
    }

    @Override
    public void upload(UploadParams params, UploadListener uploadListener) {
        // With a null listener the call does nothing.
        if(uploadListener!=null){
            uploadListener.onDontNeedUpload("basicLog cannot support upload log!");
        }
    }

}
