/*
 * Builds a date picker dialog from a JSON config and, when the user picks a date, writes the
 * result back into the web view as JavaScript. The constructor reads the initial year, month and
 * day, using today's values for any that are missing, plus a title, and creates the dialog once.
 * Callers fetch it with getDialog and show it. onDateSet then runs an optional callback and
 * assigns optional variables whose names come from the config, using one-based months.
 */
package com.jalvedex.webview;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class DatePickerCallback implements DatePickerDialog.OnDateSetListener {
  private PapayaWebView webView;
  private JsonObject config;
  private DatePickerDialog dialog;
  /**
   * Used only for the datetext variable: an abbreviated month name, the day and a four-digit year,
   * in the default locale.
   */
  private DateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy");
  
  public DatePickerCallback(PapayaWebView webView, JsonObject config) {
    this.webView = webView;
    this.config = config;
    setupViews();
  }

  private void setupViews() {
    final Calendar calendar = Calendar.getInstance();
    int year = StringUtils.intValue(JsonUtil.getJsonString(config, "initYear"), calendar.get(Calendar.YEAR));
    // initMonth goes to the dialog unchanged, so it is read as zero-based like Calendar.MONTH; a
    // config value of 0 opens on January.
    int month = StringUtils.intValue(JsonUtil.getJsonString(config, "initMonth"), calendar.get(Calendar.MONTH));
    int day = StringUtils.intValue(JsonUtil.getJsonString(config, "initDay"), calendar.get(Calendar.DATE));
    String title = JsonUtil.getJsonString(config, "title");
    dialog = new DatePickerDialog(webView.getActivity(), this, year, month, day);
    dialog.setTitle(title);
  }
  
  public final DatePickerDialog getDialog() {
    return dialog;
  }
  
  @Override
  public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    monthOfYear += 1; // the picker's months are zero-based
    String name = JsonUtil.getJsonString(config, "action");
    if (name != null) {
      // Example: picking the 5th of March with action "picked" runs picked(year, 3, 5), with the
      // chosen year filled in.
      webView.callJS(StringUtils.format("%s(%d, %d, %d)", name, year, monthOfYear, dayOfMonth));
    }
    name = JsonUtil.getJsonString(config, "year");
    if (name != null) {
      webView.callJS(name + "=" + year);
    }
    name = JsonUtil.getJsonString(config, "month");
    if (name != null) {
      webView.callJS(name + "=" + monthOfYear);
    }
    name = JsonUtil.getJsonString(config, "day");
    if (name != null) {
      webView.callJS(name + "=" + dayOfMonth);
    }
    name = JsonUtil.getJsonString(config, "datetext");
    if (name != null) {
      // format date text
      String date = dateFormat.format(new Date(year-1900, --monthOfYear, dayOfMonth));
      webView.callJS(StringUtils.format("%s='%s'", name, date));
    }
  }
}
