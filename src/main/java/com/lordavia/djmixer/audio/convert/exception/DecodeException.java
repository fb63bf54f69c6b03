package com.lordavia.djmixer.audio.convert.exception;

/**
 * A source file that could not be read or decoded.
 */
public class DecodeException extends Exception {
    public DecodeException(String message, Throwable cause) {
        super(message, cause);
    }
}
