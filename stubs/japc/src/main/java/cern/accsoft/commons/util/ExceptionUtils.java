/*
 * Stand-in for the outside exception helper of the same name, which cannot be had: only the member
 * this project calls.
 */
package cern.accsoft.commons.util;

public final class ExceptionUtils {

    private ExceptionUtils() {
    }

    /**
     * @param throwable The throwable to describe
     * @param withCauses Whether to append the class and message of each cause in the chain
     * @return The message of the throwable, followed by one "Caused by" line per cause if asked
     */
    public static String extractExceptionMessage(Throwable throwable, boolean withCauses) {
        StringBuilder message = new StringBuilder(String.valueOf(throwable.getMessage()));
        for (Throwable cause = throwable.getCause(); withCauses && cause != null; cause = cause.getCause()) {
            message.append("\nCaused by: ").append(cause.getClass().getName()).append(": ").append(cause.getMessage());
        }
        return message.toString();
    }
}
