/*
 * Request to email a user report. It defaults to an empty recipient, the driver_jobs report (the
 * only id) and a relative local time period.
 */
package com.cyridor.common.data.report;

import com.cyridor.common.data.time.period.LocalTimePeriod;
import com.cyridor.common.data.time.period.RelativeLocalTimePeriod;

public class ReportApi {

    public static class UserReportEmailRequest {
        public String recipient = "";
        public ReportId report_id = ReportId.driver_jobs;
        public LocalTimePeriod period = new RelativeLocalTimePeriod();
    }

    public enum ReportId {driver_jobs}
}
