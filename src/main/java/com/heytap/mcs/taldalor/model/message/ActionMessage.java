/*
 * Mutable holder for one action item: a title and content, an action and a button, plus an integer
 * type and status and a visibility flag, all public and also reachable through getters and
 * setters.
 */
package com.heytap.mcs.taldalor.model.message;

/**
 * 通用的一个行为Bean
 *
 */
public class ActionMessage {

  /**
   * Status codes for the status field, which starts at 0 and so matches neither code until it is
   * set.
   */
  public static int STATUS_ACTIVE = 1;
  public static int STATUS_INACTIVE = 2;
  public String title;
  public String content;
  public ActionInfo action;
  public ButtonMessage button;
  /**
   * Free integer code with no named values here, unlike status.
   */
  public int type;
  public int status;
  public boolean isVisible;

  public ActionMessage() {
  }

  /**
   * 不做任何初始化的构造
   */
  public ActionMessage(int ignored) {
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

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public boolean isVisible() {
    return isVisible;
  }

  public void setVisible(boolean visible) {
    isVisible = visible;
  }
}
