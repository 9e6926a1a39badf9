package com.qq.reader.liveshow.model.im.msg;

/**
 * A message of a live room's chat channel; its command tells what kind it is.
 */
public class BaseImMessage {
    private String command;

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }
}
