/*
 * The static parse method builds a fresh list and passes each object in response_data to
 * parseTrashInfo. That method copies the top-level strings and, when present, turns the nested
 * frequency_options into a FrequencyOption. Missing keys become empty strings, except
 * is_recurring, which defaults to "no".
 */
package com.my.city.app.parser;

import com.my.city.app.Print;
import com.my.city.app.beans.FrequencyOption;
import com.my.city.app.beans.TrashInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the pickup events of a get_waste_events reply (response_data[]) into TrashInfo items, with
 * the same keys and defaults as the save_waste_address reply.
 */
public class WasteCalendarParser {

    /**
     * Private, so the class is only used through its static method.
     */
    private WasteCalendarParser() {
    }

    /**
     * Returns the parsed items, an empty list when response_data is missing, or null when the text
     * is not a JSON object.
     */
    public static ArrayList<TrashInfo> parse(String response) {
        try {
            JSONObject body = new JSONObject(response);
            ArrayList<TrashInfo> trashInfoList = new ArrayList<>();
            // optJSONArray gives null when the key is missing or not an array, which leaves the
            // list empty.
            JSONArray trashArray = body.optJSONArray("response_data");
            if (trashArray != null) {
                for (int i = 0; i < trashArray.length(); i++) {
                    // Entries that are not objects are skipped, so the list can be shorter than
                    // the array.
                    JSONObject item = trashArray.optJSONObject(i);
                    if (item != null) {
                        trashInfoList.add(parseTrashInfo(item));
                    }
                }
            }
            return trashInfoList;
        } catch (Exception e) {
            // Any exception, including one from parseTrashInfo, is logged and discards the items
            // parsed so far, because the method then returns null.
            Print.log(e);
        }
        return null;
    }

    private static TrashInfo parseTrashInfo(JSONObject item) {
        TrashInfo trashInfo = new TrashInfo();
        trashInfo.setCategory(item.optString("category", ""));
        trashInfo.setCategoryId(item.optString("category_id", ""));
        trashInfo.setStartDate(item.optString("start_date", ""));
        trashInfo.setWasteAddressID(item.optString("waste_address_id", ""));
        trashInfo.setIsRecurring(item.optString("is_recurring", "no"));
        JSONObject frequency = item.optJSONObject("frequency_options");
        if (frequency != null) {
            FrequencyOption option = new FrequencyOption();
            // "reccuring_frequency" is the server's spelling.
            option.setRecurringFreq(frequency.optString("reccuring_frequency", ""));
            // The number of weeks stays as text and is not checked to be numeric.
            option.setNumberOfWeeks(frequency.optString("number_of_weeks", ""));
            JSONArray monthDates = frequency.optJSONArray("month_dates");
            if (monthDates != null) {
                for (int j = 0; j < monthDates.length(); j++) {
                    // Month dates are kept exactly as sent, while day and year entries below are
                    // upper-cased.
                    option.getMonthDates().add(monthDates.optString(j));
                }
            }
            JSONArray daysOfWeek = frequency.optJSONArray("days_of_week");
            if (daysOfWeek != null) {
                for (int j = 0; j < daysOfWeek.length(); j++) {
                    // For example "mon" is stored as "MON".
                    option.getDayOfWeek().add(daysOfWeek.optString(j).toUpperCase());
                }
            }
            JSONArray yearDates = frequency.optJSONArray("year_dates");
            if (yearDates != null) {
                for (int j = 0; j < yearDates.length(); j++) {
                    option.getYearDate().add(yearDates.optString(j).toUpperCase());
                }
            }
            // Without frequency_options, no option is set on the item.
            trashInfo.setFrequencyOption(option);
        }
        return trashInfo;
    }
}
