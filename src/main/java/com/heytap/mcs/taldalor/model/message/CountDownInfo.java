/*
 * Mutable data for a countdown display: the title, content and action shown while counting, a
 * separate end title, content and action for when it finishes, the end time as an integer, and a
 * check flag. getEndTimeMillis converts the end time for millisecond clocks.
 */
package com.heytap.mcs.taldalor.model.message;

/**
 * 倒计时信息
 *
 */
public class CountDownInfo {

  public String title;
  public String content;
  /**
   * Held as whole seconds, as the ×1000 conversion in getEndTimeMillis shows.
   */
  public int endTime;
  public ActionInfo action;
  public String endTitle;
  public String endContent;
  public ActionInfo endAction;
  public boolean checkStatus;

  public CountDownInfo() {
  }

  /**
   * 不做任何初始化的构造
   */
  public CountDownInfo(int ignored) {
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public int getEndTime() {
    return endTime;
  }

  public void setEndTime(int endTime) {
    this.endTime = endTime;
  }

  public ActionInfo getAction() {
    return action;
  }

  public void setAction(ActionInfo action) {
    this.action = action;
  }

  public String getEndTitle() {
    return endTitle;
  }

  public void setEndTitle(String endTitle) {
    this.endTitle = endTitle;
  }

  public String getEndContent() {
    return endContent;
  }

  public void setEndContent(String endContent) {
    this.endContent = endContent;
  }

  public ActionInfo getEndAction() {
    return endAction;
  }

  public void setEndAction(ActionInfo endAction) {
    this.endAction = endAction;
  }

  public boolean isCheckStatus() {
    return checkStatus;
  }

  public void setCheckStatus(boolean checkStatus) {
    this.checkStatus = checkStatus;
  }

  /**
   * 获取结束时间：毫秒
   */
  public long getEndTimeMillis() {
    // The long literal 1000L widens the value before multiplying, so 2000000000 becomes
    // 2000000000000 instead of overflowing int.
    return endTime * 1000L;
  }

  @Override
  public String toString() {
    // Lists every field; null strings and actions print as the text null rather than throwing.
    return "CountDownInfo{" +
        "title='" + title + '\'' +
        ", content='" + content + '\'' +
        ", endTime=" + endTime +
        ", action=" + action +
        ", checkStatus='" + checkStatus + '\'' +
        ", endTitle=" + endTitle +
        ", endContent=" + endContent +
        ", endAction=" + endAction +
        '}';
  }
}
