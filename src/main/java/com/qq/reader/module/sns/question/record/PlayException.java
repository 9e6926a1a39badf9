package com.qq.reader.module.sns.question.record;

/**
 * The answer could not be played: nothing loaded, or the player refused the file.
 */
public class PlayException extends Exception {

    public PlayException(String message) {
        super(message);
    }

    public PlayException(String message, Throwable cause) {
        super(message, cause);
    }
}
