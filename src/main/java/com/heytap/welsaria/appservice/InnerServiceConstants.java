/*
 * Key and values for the command extra that WelsaRiaIntentProcessor sets and WelsaRiaInnerService
 * switches on.
 */
package com.heytap.welsaria.appservice;

/**
 * InnerServiceConstants 内部服务相关常量
 */
public class InnerServiceConstants {

    public static class Extras {

        public static final String COMMAND = "command";
    }

    public static class CommandCode {

        public static final int COMMAND_UNKNOWN = 0;

        public static final int COMMAND_ACK = 1;

    }

}
