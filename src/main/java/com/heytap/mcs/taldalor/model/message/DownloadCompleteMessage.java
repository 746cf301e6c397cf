/*
 * Mutable value for the message shown once a download finishes: title, content, the action to run
 * and an optional button, with getters, setters and a readable toString.
 */
package com.heytap.mcs.taldalor.model.message;

/**
 * 下载完毕消息
 *
 */
public class DownloadCompleteMessage {

  public String title;
  public String content;
  public ActionInfo action;
  public ButtonMessage button;

  public DownloadCompleteMessage() {
  }

  /**
   * Stores the four references exactly as given, with no null checks or copies.
   */
  public DownloadCompleteMessage(String title, String content, ActionInfo action, ButtonMessage button) {
    this.title = title;
    this.content = content;
    this.action = action;
    this.button = button;
  }

  /**
   * 不做任何初始化的构造
   */
  public DownloadCompleteMessage(int ignored) {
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

  public ActionInfo getAction() {
    return action;
  }

  public void setAction(ActionInfo action) {
    this.action = action;
  }

  public ButtonMessage getButton() {
    return button;
  }

  public void setButton(ButtonMessage button) {
    this.button = button;
  }

  @Override
  public String toString() {
    // Null fields print as the text null rather than throwing.
    return "DownloadCompleteMessage{" +
        "title='" + title + '\'' +
        ", content='" + content + '\'' +
        ", action=" + action +
        ", button=" + button +
        '}';
  }
}
