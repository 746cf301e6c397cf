/*
 * Collects request parameters through a fluent Builder. build wraps the Builder's params map in a
 * ParamReader and passes each field that was set to a setter on it. The request's getters read
 * back through that same ParamReader. Empty strings and zero ints are skipped, except flag, which
 * is always passed. The request keeps the Builder's map itself, so the two share one map.
 */
package app.download4;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import d4.ParamReader;

public class DownloadRequest {

    public static class Builder{

        private String key;

        private String secret;

        private String channel;

        private String userId;

        private String sign;

        /**
         * type starts at 1. setBackground only switches between 1 and 7 while type is still 1 or
         * 7, so setType(3).setBackground(true) leaves 3.
         */
        private int type = 1;

        private int sourceType;

        private String extra;

        private String traceId;

        private String name;

        private String ext;

        private int flag;
        private String note;
        private String token;

        /**
         * Filled by putParam. The request built from this Builder keeps this same map rather than
         * a copy.
         */
        private Map<String, Object> params;

        public Builder() {
            params = new HashMap<>();
        }

        public Builder setToken(String token) {
            this.token = token;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setExt(String ext) {
            this.ext = ext;
            return this;
        }

        public Builder setFlag(int flag) {
            this.flag = flag;
            return this;
        }
        public Builder setNote(String note) {
            this.note = note;
            return this;
        }

        public Builder setTraceId(String traceId) {
            this.traceId = traceId;
            return this;
        }

        /**
         * Example: a new builder with setBackground(true) gets type 7, and a following
         * setBackground(false) returns it to 1.
         */
        public Builder setBackground(boolean background){
            if(7 == type
                    || 1 == type){
                this.type = background ? 7 : 1;
            }
            return this;
        }

        public Builder setSourceType(int sourceType){
            this.sourceType = sourceType;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * 设置渠道
         * @param channel
         * @return
         */
        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }
        
        /**
         * 设置签名
         * @param sign
         * @return
         */
        public Builder setSign(String sign) {
            this.sign = sign;
            return this;
        }
        

        /**
         * 设置请求类型
         *
         * @param type
         * @return
         */
        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public Builder putParam(String key, String value){
            // A pair with an empty key or an empty value is dropped silently. A later put with the
            // same key overwrites the earlier value.
            if (!TextUtils.isEmpty(key) && null != value && !TextUtils.isEmpty(value)){
                params.put(key, value);
            }
            return this;
        }

        /**
         * 下载内部使用的key
         * @param key
         * @return
         */
        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        /**
         * 下载内部使用的秘钥
         * @param secret
         * @return
         */
        public Builder setSecret(String secret) {
            this.secret = secret;
            return this;
        }

        public DownloadRequest build(){
            return new DownloadRequest(this);
        }

    }

    private ParamReader      request;
    private Map<String,Object> params;

    /**
     * A string field reaches its ParamReader setter only when non-empty, and type and sourceType
     * only when non-zero, so fields left at their defaults call no setter.
     */
    protected DownloadRequest(Builder builder){
        this.params     = builder.params;
        this.request = new ParamReader(this.params);
        if(!TextUtils.isEmpty(builder.key)){
            request.Y0(builder.key);
        }
        if(!TextUtils.isEmpty(builder.secret)){
            request.Z(builder.secret);
        }
        if(!TextUtils.isEmpty(builder.channel)){
            request.b0(builder.channel);
        }
        if(!TextUtils.isEmpty(builder.userId)){
            request.T0(builder.userId);
        }
        if(!TextUtils.isEmpty(builder.token)){
            request.u1(builder.token);
        }
        if(!TextUtils.isEmpty(builder.sign)){
            request.k1(builder.sign);
        }
        // setType(0) therefore means t1 is never called.
        if(0!=builder.type){
            request.t1(builder.type);
        }
        if(0!=builder.sourceType){
            request.O0(builder.sourceType);
        }
        if(!TextUtils.isEmpty(builder.extra)){
            request.P0(builder.extra);
        }
        if(!TextUtils.isEmpty(builder.traceId)){
            request.N0(builder.traceId);
        }
        if(!TextUtils.isEmpty(builder.name)){
            request.j1(builder.name);
        }
        if(!TextUtils.isEmpty(builder.ext)){
            request.U0(builder.ext);
        }
        // flag is passed even when left at its default of 0.
        request.f1(builder.flag);
        if(!TextUtils.isEmpty(builder.note)){
            request.l1(builder.note);
        }
    }

    public String getSecret(){
        return request.v0();
    }

    public String getToken(){
        return request.q1();
    }

    public String getUrl(){
        return request.K0();
    }

    public String getChannel(){
        return request.u0();
    }
    
    public String getSign(){
        return request.L();
    }

    public String getExtra(){
        return request.L0();
    }

    public String getTraceId(){
        return request.J();
    }
    
    public int getSourceType(){
        return request.p1();
    }
    
    public String getPkgName(){
        return request.z0();
    }

    /**
     * Returns the map shared with the Builder, not a copy, so a later putParam on that Builder
     * changes what this returns.
     */
    public Map<String, Object> getParams(){
        return params;
    }

    /**
     * 是否是挂起模式
     * @return
     */
    public boolean isBackground(){
        // True only when p1() returns 7. getSourceType reads the same p1() value.
        return (7 == request.p1());
    }

    /**
     * Each call returns a new Builder with its own empty params map.
     */
    public static Builder builder(){
        return new Builder();
    }
}
