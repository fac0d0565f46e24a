/*
 * Stores the latest crash report in the app's default shared preferences as one flat string under
 * "last_crash", the same key SdkLastCrashActivity reads back and clears. send first remaps the
 * report's fields to string keys through remap, then joins each entry as "[key]=value" with no
 * separator between entries.
 */
package com.renvebex.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.FileWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.acra.ACRA;
import org.acra.ACRAConstants;
import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

/**
 * To handle crash reports
 */
public class LocalReportSender implements ReportSender
{
    /**
     * Optional renaming of report fields; remap uses an entry's value as the output key and falls
     * back to the field's enum name when a field has no entry.
     */
    private final Map<ReportField, String> mMapping = new HashMap<ReportField, String>();
    private SharedPreferences preferences;
    private FileWriter         crashReport = null;

    public LocalReportSender(Context context)
    {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public void send(CrashReportData errorContent) throws ReportSenderException
    {
        // finalReport is a HashMap, so the entries are appended in hash order rather than in the
        // configured field order.
        Map<String, String> finalReport = remap(errorContent);

        StringBuilder reportStringBuilder = new StringBuilder();
        for (Map.Entry<String, String> entry : finalReport.entrySet())
        {
            reportStringBuilder.append("[" + entry.getKey() + "]=" + entry.getValue());
        }

        // commit writes synchronously, so the string is stored before send returns.
        preferences.edit().putString("last_crash", reportStringBuilder.toString()).commit();
    }

    private boolean isNull(String aString)
    {
        return aString == null || ACRAConstants.NULL_VALUE.equals(aString);
    }

    /**
     * Takes the fields from ACRA's configured custom report content, or ACRA's default field list
     * when that is empty. Example: STACK_TRACE with no mapping becomes the key "STACK_TRACE". A
     * configured field that is absent from the report is still added, with a null value.
     */
    private Map<String, String> remap(Map<ReportField, String> report)
    {
        ReportField[] fields = ACRA.getConfig().customReportContent();
        if (fields.length == 0)
        {
            fields = ACRAConstants.DEFAULT_REPORT_FIELDS;
        }

        final Map<String, String> finalReport = new HashMap<String, String>(report.size());
        for (ReportField field : fields)
        {
            if (mMapping == null || mMapping.get(field) == null)
            {
                finalReport.put(field.toString(), report.get(field));
            }
            else
            {
                finalReport.put(mMapping.get(field), report.get(field));
            }
        }
        return finalReport;
    }
}
