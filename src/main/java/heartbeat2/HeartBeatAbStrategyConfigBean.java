/*
 * Mutable holder for the settings of one heartbeat A/B experiment: two id strings, on/off switches
 * stored as ints, interval values, a step, success counts and an expiry. Each field starts with a
 * default and has a public getter and setter. The two id accessors cross over: the GroupId
 * accessors read and write experimentId, and the Id accessors read and write experimentGroupId.
 */
package heartbeat2;

public class HeartBeatAbStrategyConfigBean {

  /**
   * Starts as an empty string, not null, so unset ids print and compare as "".
   */
  public String experimentGroupId = "";

  public String experimentId = "";

  /**
   * Switches are ints rather than booleans, and the default of 1 means on.
   */
  public int hasIntelligentHeartBeatOpened = 1;//智能心跳开关

  public int offScreenHasIntelligentHeartBeatOpened = 1;//灭屏智能心跳开关

  public int initHeartBeatInterval = 300;//智能心跳初始值

  public int lastHeartBeatInterval = 150;

  public int heartBeatSuccessTime = 2;//心跳成功次数

  /**
   * The default step is negative (-10).
   */
  public int intelligentHeartBeatStep = -10;//智能心跳的步长

  public int heartBeatStableStatusSuccessCount = 2;

  /**
   * Stays -1 until setExperimentExpire is called.
   */
  public long experimentExpire = -1; //流量过期时间

  /**
   * Returns the experimentId field despite the method name, and setExperimentGroupId writes that
   * same field.
   */
  public String getExperimentGroupId() {
    return experimentId;
  }

  /**
   * Returns the experimentGroupId field, which setExperimentId writes.
   */
  public String getExperimentId() {
    return experimentGroupId;
  }

  public long getExperimentExpire() {
    return experimentExpire;
  }

  public int getHasIntelligentHeartBeatOpened() {
    return hasIntelligentHeartBeatOpened;
  }

  public int getOffScreenHasIntelligentHeartBeatOpened() {
    return offScreenHasIntelligentHeartBeatOpened;
  }

  public int getInitHeartBeatInterval() {
    return initHeartBeatInterval;
  }

  public int getLastHeartBeatInterval() {
    return lastHeartBeatInterval;
  }

  public int getHeartBeatSuccessTime() {
    return heartBeatSuccessTime;

  }

  public int getIntelligentHeartBeatStep() {
    return intelligentHeartBeatStep;
  }

  public int getHeartBeatStableStatusSuccessCount() {
    return heartBeatStableStatusSuccessCount;
  }

  public void setExperimentGroupId(String experimentId) {
    this.experimentId = experimentId;
  }

  public void setExperimentId(String experimentGroupId) {
    this.experimentGroupId = experimentGroupId;
  }

  public void setExperimentExpire(long experimentExpire) {
    this.experimentExpire = experimentExpire;
  }

  public void setHasIntelligentHeartBeatOpened(int hasIntelligentHeartBeatOpened) {
    this.hasIntelligentHeartBeatOpened = hasIntelligentHeartBeatOpened;
  }

  public void setHeartBeatStableStatusSuccessCount(int heartBeatStableStatusSuccessCount) {
    this.heartBeatStableStatusSuccessCount = heartBeatStableStatusSuccessCount;
  }

  public void setHeartBeatSuccessTime(int heartBeatSuccessTime) {
    this.heartBeatSuccessTime = heartBeatSuccessTime;
  }

  public void setInitHeartBeatInterval(int initHeartBeatInterval) {
    this.initHeartBeatInterval = initHeartBeatInterval;
  }

  public void setIntelligentHeartBeatStep(int intelligentHeartBeatStep) {
    this.intelligentHeartBeatStep = intelligentHeartBeatStep;
  }

  public void setLastHeartBeatInterval(int lastHeartBeatInterval) {
    this.lastHeartBeatInterval = lastHeartBeatInterval;
  }

  public void setOffScreenHasIntelligentHeartBeatOpened(int offScreenHasIntelligentHeartBeatOpened) {
    this.offScreenHasIntelligentHeartBeatOpened = offScreenHasIntelligentHeartBeatOpened;
  }

  @Override
  public String toString() {
    // Prints experimentGroupId under the "experimentID" label and experimentId under
    // "experimentGroupId", matching the crossed accessors. Fields are separated by tabs and
    // newlines.
    return "HeartBeatABStrategyConfigBean "
        + "{\nexperimentID : " + experimentGroupId
        + "\thasIntelligentHeartBeatOpened : " + hasIntelligentHeartBeatOpened
        + "\toffScreenHasIntelligentHeartBeatOpened : " + offScreenHasIntelligentHeartBeatOpened
        + "\tinitHeartBeatInterval : " + initHeartBeatInterval
        + "\tlastHeartBeatInterval : " + lastHeartBeatInterval
        + "\theartBeatSuccessTime : " + heartBeatSuccessTime
        + "\tintelligentHeartBeatStep : " + intelligentHeartBeatStep
        + "\nheartBeatStableStatusSuccessCount : " + heartBeatStableStatusSuccessCount
        + "\nexperimentGroupId : " + experimentId +
        "\n}";
  }

}
