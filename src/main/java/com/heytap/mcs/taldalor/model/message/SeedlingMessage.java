/*
 * Carries one event of kind 4198 with its activity, trace, service, intent, event code, subdomain,
 * policy, operation and event type, plus optional countdown data in CountDownInfo. Each field is
 * filled through its own setter and read through its own getter, and nothing is derived. The
 * BaseMessage3 hooks for source, group, extra params, card and channel all return an empty string
 * rather than null, and push type is 0. toString also prints the inherited globalId, language,
 * regionCode and timeZone.
 */
package com.heytap.mcs.taldalor.model.message;

public class SeedlingMessage extends BaseMessage3 {

    /*活动ID*/
    public String activityId;

    public String seedlingTraceId;

    public String serviceId;

    /**
     * A long, unlike the other ids here, which are strings; it stays 0 until setIntentId runs.
     */
    public long intentId;

    public String metisEvent;

    /*苗生的事件码*/
    public int eventCode;

    /*二级域名标识*/
    public String subdomain;

    /*关联政策*/
    public String policyName;

    public int operation;

    public String eventType;

    /*倒计时数据*/
    public CountDownInfo countDownInfo;

    public SeedlingMessage() {
    }

    /**
     * Ignores its argument and, like the no-argument constructor, leaves every field at its
     * default.
     */
    public SeedlingMessage(int i) {
    }

    @Override
    public String getMessageSource() {
        return "";
    }

    @Override
    public String getMessageGroup() {
        return "";
    }

    @Override
    public String getExtraParams(){
        return "";
    }

    /**
     * Ignores its argument; getExtraParams returns an empty string regardless.
     */
    @Override
    public void setExtraParams(String extraParams){

    }

    @Override
    public String getCardId() {
        return "";
    }

    @Override
    public String getChannelId() {

        return "";
    }

    @Override
    public int getPushType() {
        return 0;
    }


    /**
     * BaseMessage3.getMessageType returns this kind, so each SeedlingMessage reports 4198 there.
     */
    @Override
    public int getMessageKind() {
        return 4198;
    }

    public String getActivityId() {
        return activityId;
    }

    public String getSeedlingTraceId() {
        return seedlingTraceId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public long getIntentId() {
        return intentId;
    }

    public String getMetisEvent() {
        return metisEvent;
    }

    public int getEventCode() {
        return eventCode;
    }

    public String getSubdomain() {
        return subdomain;
    }

    public String getPolicyName() {
        return policyName;
    }

    public int getOperation() {
        return operation;
    }

    public String getEventType() {
        return eventType;
    }

    public CountDownInfo getCountDownInfo() {
        return countDownInfo;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setSeedlingTraceId(String seedlingTraceId) {
        this.seedlingTraceId = seedlingTraceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setIntentId(long intentId) {
        this.intentId = intentId;
    }

    public void setMetisEvent(String metisEvent) {
        this.metisEvent = metisEvent;
    }

    public void setEventCode(int eventCode) {
        this.eventCode = eventCode;
    }

    public void setSubdomain(String subdomain) {
        this.subdomain = subdomain;
    }

    public void setPolicyName(String policyName) {
        this.policyName = policyName;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setCountDownInfo(CountDownInfo countDownInfo) {
        this.countDownInfo = countDownInfo;
    }

    /**
     * Lists the class's own fields first, then the inherited locale fields; the labels with an m
     * prefix name globalId, language, regionCode and timeZone.
     */
    @Override
    public String toString() {
        return "SeedlingMessage{" +
                "activityId='" + activityId + '\'' +
                ", seedlingTraceId='" + seedlingTraceId + '\'' +
                ", serviceId='" + serviceId + '\'' +
                ", intentId=" + intentId +
                ", metisEvent='" + metisEvent + '\'' +
                ", eventCode=" + eventCode +
                ", subdomain='" + subdomain + '\'' +
                ", policyName='" + policyName + '\'' +
                ", operation=" + operation +
                ", eventType='" + eventType + '\'' +
                ", countDownInfo=" + countDownInfo +
                ", mGlobalID='" + globalId + '\'' +
                ", mLanguage='" + language + '\'' +
                ", mRegionCode='" + regionCode + '\'' +
                ", mTimeZone='" + timeZone + '\'' +
                '}';
    }
}
