/*
 * Sends one serialized report and hands its outcome to the given callback.
 */
package com.belvazo.bugless.report;

public interface Reporter {

    void report(String jsonObjectString, ReportCallback callback);

}
