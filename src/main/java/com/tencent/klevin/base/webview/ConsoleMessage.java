/*
 * Immutable record of one console line (text, source, line number and level), so listeners do not
 * depend on either engine's console message type.
 */
package com.tencent.klevin.base.webview;

/**
 * A line that the page wrote to its console, from either engine.
 */
public class ConsoleMessage {

    /**
     * The constants are looked up by name from the engine's level in InnerAndroidWebChromeClient,
     * so a renamed or missing constant makes that valueOf throw IllegalArgumentException.
     */
    public enum MessageLevel {
        TIP, LOG, WARNING, ERROR, DEBUG
    }

    private final String message;
    private final String sourceId;
    private final int lineNumber;
    private final MessageLevel messageLevel;

    public ConsoleMessage(String message, String sourceId, int lineNumber, MessageLevel messageLevel) {
        this.message = message;
        this.sourceId = sourceId;
        this.lineNumber = lineNumber;
        this.messageLevel = messageLevel;
    }

    public String message() {
        return message;
    }

    public String sourceId() {
        return sourceId;
    }

    public int lineNumber() {
        return lineNumber;
    }

    public MessageLevel messageLevel() {
        return messageLevel;
    }
}
