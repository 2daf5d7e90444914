package com.belnodex.platform.cor.task;

import com.belnodex.platform.conf.ConfigTypes.ErrorType;

/**
 * Error details handed to PageTaskListener.onFailure; command is left null when the error comes
 * from an exception in run().
 */
public class ProcessingError {
    private Throwable cause;
    private String command;
    private ErrorType errorType;

    public Throwable getCause() {
        return cause;
    }

    public void setCause(Throwable cause) {
        this.cause = cause;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public void setErrorType(ErrorType errorType) {
        this.errorType = errorType;
    }
}
