/*
 * Builds a PDF mission report for a temperature logger and writes it to a file, returning whether
 * that succeeded. The only public method, exportReport, reads the unit preference and then fills
 * an iText Document in a fixed order. It writes the metadata and page footer, a logo title, six
 * summary sections, a rendered temperature chart, and a table of every kept sample. All values
 * come from the ThermistorReader passed in: its analyze() result, its parameters and its samples
 * list. The small helpers build each section's coloured heading bar and format a temperature for a
 * status cell.
 */
package com.fenvania.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;
import android.preference.PreferenceManager;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.CMYKColor;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.fenvania.tempnfcent.R;

import harmony.java.awt.Color;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.achartengine.chart.TimeChart;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

@SuppressLint("DefaultLocale")
public class MissionReport {
  /**
   * Fill colour of every section heading bar, given as CMYK values (64, 0, 0, 0).
   */
  private static final CMYKColor sectionColor = new CMYKColor(64, 0, 0, 0);

  /**
   * Wraps the title in a one-column table at full page width, with a single unbordered cell filled
   * with sectionColor. This gives each section a heading bar that spans the whole page above its
   * two-column body.
   */
  private static PdfPTable createSectionHeader(String title) {
    PdfPTable table = new PdfPTable(1);
    table.setWidthPercentage(100f);
    PdfPCell cell = new PdfPCell(new Paragraph(title));
    cell.setBackgroundColor(sectionColor);
    cell.setBorder(Rectangle.NO_BORDER);
    cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
    table.addCell(cell);
    return table;
  }

  /**
   * Returns an empty string for NaN, so a missing statistic shows as a blank cell. Otherwise it
   * returns the value to two decimals followed by the unit. Mode "1" converts Celsius to
   * Fahrenheit first, so 25.0 with unit "°F" gives "77.00 °F". Any other mode prints the value
   * unchanged.
   */
  private static String formatTemperature(Double value, String mode, String unit) {
    String result = "";
    if (Double.isNaN(value) == false) {
      Double temperature = value;
      if (mode.equals("1")) {
        temperature = temperature * 1.8 + 32;
      }
      result = String.format("%.2f", temperature) + " " + unit;
    }
    return result;
  }

  public static boolean exportReport(File reportFile, ThermistorReader thermistorReader, Context context) {
    Resources resources = context.getResources();

    // The preference defaults to "0", which means Celsius. The same string is passed to
    // formatTemperature and getTemperature, so the unit label chosen here always matches the
    // conversion those calls apply.
    String modePreference = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_temperature_mode", "0");
    String unitString = resources.getString(R.string.Celsius);
    if (modePreference.equals("1")) {
      unitString = resources.getString(R.string.Fahrenheit);
    }

    // Dates follow the device's locale format, while times use a fixed 24-hour pattern. This pair
    // is used for the first and last sample cells.
    DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
    DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    // Metadata, the writer and the footer must all be set before open(). Once the document is
    // open, iText ignores new metadata, and a footer set afterwards would not reach the first
    // page.
    Document pdfReport = new Document();
    try {
      pdfReport.addAuthor("Northwind Instruments");
      pdfReport.addCreationDate();
      pdfReport.addCreator("TEMP NFC");
      pdfReport.addTitle("TEMP NFC MISSION");

      // Attaches a writer that streams the PDF into reportFile. If the file cannot be created, the
      // FileNotFoundException is an IOException and ends in the false return below.
      PdfWriter.getInstance(pdfReport, new FileOutputStream(reportFile));

      // The serial is two 32-bit halves, each printed as eight upper-case hex digits with leading
      // zeros. A high half of 0x1A and a low half of 0xFF give "0000001A000000FF".
      String headerString = "TEMP NFC Serial:" +
          String.format("%08X", thermistorReader.parameters.deviceInfo.info.serialHigh) +
          String.format("%08X", thermistorReader.parameters.deviceInfo.info.serialLow);
      headerString += " | Northwind Instruments srl - Example Street 1, 00000 Sampletown (XX), Country - tel +00000000000 - fax +00000000001 - e-mail info@northwind.example";
      headerString += " | Page ";
      Phrase phrase = new Phrase(headerString, FontFactory.getFont("Helvetica", 6, Font.NORMAL));
      // Passing true makes iText number the footer, so the current page number follows the
      // trailing " | Page " text on every page. The second setBorder call replaces the first, so
      // the footer ends up with only a top rule.
      HeaderFooter hf = new HeaderFooter(phrase, true);
      hf.setBorder(Rectangle.NO_BORDER);
      hf.setBorder(Rectangle.TOP);
      hf.setAlignment(Element.ALIGN_CENTER);
      pdfReport.setFooter(hf);

      // Everything added after open() becomes page content, in the order of the add calls below.
      pdfReport.open();

      // Define Fonts
      Font fontNormal = FontFactory.getFont("Helvetica", 10, Font.NORMAL);
      Font fontBold = FontFactory.getFont("Helvetica", 10, Font.BOLD);
      Font fontRedBold = FontFactory.getFont("Helvetica", 10, Font.BOLD, Color.RED);

      // Report header
      ByteArrayOutputStream logoJpeg = new ByteArrayOutputStream();
      // The resource is decoded to a Bitmap and re-encoded as JPEG so that iText's
      // Image.getInstance can read it from a byte array.
      Bitmap logo = BitmapFactory.decodeResource(resources, R.drawable.nfcreport);
      // The logo is encoded as JPEG at quality 100. JPEG has no alpha channel.
      logo.compress(Bitmap.CompressFormat.JPEG, 100, logoJpeg);
      Image logoJpg = Image.getInstance(logoJpeg.toByteArray());
      // The logo is scaled to a tenth of the page width and keeps its aspect ratio. On the default
      // A4 page, 595 pt wide, that is 59.5 pt, so a 200×100 px bitmap becomes 59.5×29.75 pt.
      Float logoWidth = pdfReport.getPageSize().getWidth() / 10;
      Float logoHeight = logoWidth * logoJpg.getHeight() / logoJpg.getWidth();
      logoJpg.scaleAbsolute(logoWidth, logoHeight);
      // A negative y offset of half the logo height lowers the inline image. This puts the title
      // text on the same line roughly level with the logo's middle.
      Chunk chunkLogo = new Chunk(logoJpg, 0, -logoHeight / 2);
      Paragraph logoTitle = new Paragraph();
      logoTitle.add(chunkLogo);
      logoTitle.add("                                     ");
      logoTitle.add(resources.getString(R.string.report_title));
      pdfReport.add(logoTitle);
      Paragraph blank = new Paragraph(" ");
      pdfReport.add(blank);
      pdfReport.add(blank);

      // Section: Mission status
      pdfReport.add(createSectionHeader(resources.getString(R.string.report_section_status)));

      // Each section uses this layout: an unbordered two-column outer table holds two nested
      // two-column tables side by side. In each nested table, labels sit on the left and bold,
      // right-aligned values on the right.
      PdfPTable statusSectionTable = new PdfPTable(2);
      statusSectionTable.setWidthPercentage(100f);
      statusSectionTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);

      PdfPTable statusTable1 = new PdfPTable(2);
      Paragraph par;
      PdfPCell cell;

      par = new Paragraph(resources.getString(R.string.report_status_result), fontNormal);
      cell = new PdfPCell(par);
      cell.setBorder(Rectangle.NO_BORDER);
      statusTable1.addCell(cell);
      String statusString = "";
      // analyze() supplies the status code and the min, mean, max and estimatedTemp values shown
      // in this section.
      Reading reading = thermistorReader.analyze();
      // Codes 0 to 9 each select a localized message. Any other code leaves statusString empty, so
      // the cell is blank.
      switch (reading.status) {
      case 0:
        statusString = resources.getString(R.string.mission_status_result_ok);
        break;
      case 1:
        statusString = resources.getString(R.string.mission_status_result_unverified);
        break;
      case 2:
        statusString = resources.getString(R.string.mission_status_result_nodata);
        break;
      case 3:
        statusString = resources.getString(R.string.mission_status_result_nocheck);
        break;
      case 4:
        statusString = resources.getString(R.string.mission_status_result_abovemax);
        break;
      case 5:
        statusString = resources.getString(R.string.mission_status_result_belowmin);
        break;
      case 6:
        statusString = resources.getString(R.string.mission_status_result_outrange);
        break;
      case 7:
        statusString = resources.getString(R.string.mission_status_result_abovemkt);
        break;
      case 8:
        statusString = resources.getString(R.string.mission_status_out_of_time);
        break;
      case 9:
        statusString = resources.getString(R.string.mission_status_result_belowmkt);
        break;
      }
      // Only codes 0 and 2 print in plain bold. Every other code, including an unknown one, is
      // printed in red bold to stand out.
      if (reading.status == 0 || reading.status == 2) {
        par = new Paragraph(statusString, fontBold);
      } else {
        par = new Paragraph(statusString, fontRedBold);
      }
      par.setAlignment(Paragraph.ALIGN_RIGHT);
      cell = new PdfPCell(par);
      cell.setBorder(Rectangle.NO_BORDER);
      cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
      statusTable1.addCell(cell);

      par = new Paragraph(resources.getString(R.string.report_status_minimum_temperature), fontNormal);
      cell = new PdfPCell(par);
      cell.setBorder(Rectangle.NO_BORDER);
      statusTable1.addCell(cell);
      // formatTemperature is used here on values from analyze(). The validation section below
      // calls getTemperature on raw header fields instead.
      String cellText = formatTemperature(reading.min, modePreference, unitString);
      par = new Paragraph(cellText, fontBold);
      par.setAlignment(Paragraph.ALIGN_RIGHT);
      cell = new PdfPCell(par);
      cell.setBorder(Rectangle.NO_BORDER);
      cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
      statusTable1.addCell(cell);

      par = new Paragraph(resources.getString(R.string.report_status_average_temperature), fontNormal);
      cell = new PdfPCell(par);
      cell.setBorder(Rectangle.NO_BORDER);
      statusTable1.addCell(cell);
      cellText = formatTemperature(reading.mean, modePreference, unitString);
      par = new Paragraph(cellText, fontBold);
      par.setAlignment(Paragraph.ALIGN_RIGHT);
      cell = new PdfPCell(par);
      cell.setBorder(Rectangle.NO_BORDER);
      cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
      statusTable1.addCell(cell);

      // The right-hand status table holds the estimatedTemp value, the maximum, and the mission
      // length.
      PdfPTable statusTable2 = new PdfPTable(2);
      par = new Paragraph(resources.getString(R.string.report_status_mkt), fontNormal);
      cell = new PdfPCell(par);
      cell.setBorder(Rectangle.NO_BORDER);
      statusTable2.addCell(cell);
      cellText = formatTemperature(reading.estimatedTemp, modePreference, unitString);
      par = new Paragraph(cellText, fontBold);
      par.setAlignment(Paragraph.ALIGN_RIGHT);
      cell = new PdfPCell(par);
      cell.setBorder(Rectangle.NO_BORDER);
      cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
      statusTable2.addCell(cell);

      par = new Paragraph(resources.getString(R.string.report_status_maximum_temperature), fontNormal);
      cell = new PdfPCell(par);
      cell.setBorder(Rectangle.NO_BORDER);
      statusTable2.addCell(cell);
      cellText = formatTemperature(reading.max, modePreference, unitString);
      par = new Paragraph(cellText, fontBold);
      par.setAlignment(Paragraph.ALIGN_RIGHT);
      cell = new PdfPCell(par);
      cell.setBorder(Rectangle.NO_BORDER);
      cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
      statusTable2.addCell(cell);

      par = new Paragraph(resources.getString(R.string.report_status_mission_length), fontNormal);
      cell = new PdfPCell(par);
      cell.setBorder(Rectangle.NO_BORDER);
      statusTable2.addCell(cell);
      cellText = "-- --:--";
      // Mission length is the time from the first to the last sample, shown as "days
      // hours:minutes" with no zero padding. A span of 93784 s gives 1 day, 7384 s left is 2 h,
      // and 184 s past the hour is 3 min, so the cell reads "1 2:3". With no samples, the
      // placeholder "-- --:--" stays.
      if (thermistorReader.samples.size() > 0) {
        long lengthSeconds = (thermistorReader.samples.get(thermistorReader.samples.size() - 1).time.getTimeInMillis() -
                              thermistorReader.samples.get(0).time.getTimeInMillis()) / 1000;
        Long lengthDays = lengthSeconds / 86400L;
        Long lengthHours = (lengthSeconds % 86400L) / 3600;
        Long lengthMinutes = (lengthSeconds % 3600) / 60;
        cellText = Long.toString(lengthDays) + " " + Long.toString(lengthHours) + ":" + Long.toString(lengthMinutes);
      }
      par = new Paragraph(cellText, fontBold);
      par.setAlignment(Paragraph.ALIGN_RIGHT);
      cell = new PdfPCell(par);
      cell.setBorder(Rectangle.NO_BORDER);
      cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
      statusTable2.addCell(cell);

      statusSectionTable.addCell(statusTable1);
      statusSectionTable.addCell(statusTable2);

      pdfReport.add(statusSectionTable);

      // Section: device status
      pdfReport.add(createSectionHeader(resources.getString(R.string.report_section_device)));

      PdfPTable deviceSectionTable = new PdfPTable(2);
      deviceSectionTable.setWidthPercentage(100f);
      deviceSectionTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);

      PdfPTable deviceTable1 = new PdfPTable(2);
      par = new Paragraph(resources.getString(R.string.report_device_serial_number), fontNormal);
      cell = new PdfPCell(par);
      cell.setBorder(Rectangle.NO_BORDER);
      deviceTable1.addCell(cell);
      // Repeats the same 16-digit hex serial that appears in the footer.
      cellText =
          String.format("%08X", thermistorReader.parameters.deviceInfo.info.serialHigh) +
          String.format("%08X", thermistorReader.parameters.deviceInfo.info.serialLow);
      par = new Paragraph(cellText, fontBold);
      par.setAlignment(Paragraph.ALIGN_RIGHT);
      cell = new PdfPCell(par);
      cell.setBorder(Rectangle.NO_BORDER);
      cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
      deviceTable1.addCell(cell);

      PdfPTable deviceTable2 = new PdfPTable(2);
      par = new Paragraph(resources.getString(R.string.report_device_calibration_expiry), fontNormal);
      cell = new PdfPCell(par);
      cell.setBorder(Rectangle.NO_BORDER);
      deviceTable2.addCell(cell);
      // When the calibration date falls on 11 August of any year, the expiry cell is left blank.
      // Otherwise the date is shown in the locale date format.
      if (thermistorReader.parameters.deviceInfo.calibration.calibrationDate.get(Calendar.MONTH) == Calendar.AUGUST &&
          thermistorReader.parameters.deviceInfo.calibration.calibrationDate.get(Calendar.DAY_OF_MONTH ) == 11) {
        cellText = "";
      } else {
        cellText = dateFormat.format(thermistorReader.parameters.deviceInfo.calibration.calibrationDate.getTime());
      }
      // The value turns red once the current time is past the calibration date. This applies even
      // when the text is blank.
      if (Calendar.getInstance().after(thermistorReader.parameters.deviceInfo.calibration.calibrationDate)) {
        par = new Paragraph(cellText, fontRedBold);
      } else {
        par = new Paragraph(cellText, fontBold);
      }

      par.setAlignment(Paragraph.ALIGN_RIGHT);
      cell = new PdfPCell(par);
      cell.setBorder(Rectangle.NO_BORDER);
      cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
      deviceTable2.addCell(cell);

      deviceSectionTable.addCell(deviceTable1);
      deviceSectionTable.addCell(deviceTable2);

      pdfReport.add(deviceSectionTable);

      // Section: Settings
      pdfReport.add(createSectionHeader(resources.getString(R.string.report_section_settings)));

      PdfPTable settingsSectionTable = new PdfPTable(2);
      settingsSectionTable.setWidthPercentage(100f);
      settingsSectionTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);

      PdfPTable settingsTable1 = new PdfPTable(2);
      par = new Paragraph(resources.getString(R.string.report_settings_rate), fontNormal);
      cell = new PdfPCell(par);
      cell.setBorder(Rectangle.NO_BORDER);
      settingsTable1.addCell(cell);
      // The rate in seconds is split into hours:minutes:seconds.
      // Fields are not zero padded, and any whole days are dropped by the modulo. For example,
      // 3725 s gives "1:2:5".
      Long rateHours = (thermistorReader.parameters.loggerSettings.periodSeconds % 86400L) / 3600;
      Long rateMinutes = (thermistorReader.parameters.loggerSettings.periodSeconds % 3600L) / 60;
      Long rateSeconds = thermistorReader.parameters.loggerSettings.periodSeconds % 60L;
      cellText = Long.toString(rateHours) + ":" + Long.toString(rateMinutes) + ":" + Long.toString(rateSeconds);
      par = new Paragraph(cellText, fontBold);
      par.setAlignment(Paragraph.ALIGN_RIGHT);
      cell = new PdfPCell(par);
      cell.setBorder(Rectangle.NO_BORDER);
      cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
      settingsTable1.addCell(cell);

      par = new Paragraph(resources.getString(R.string.report_settings_first), fontNormal);
      cell = new PdfPCell(par);
      cell.setBorder(Rectangle.NO_BORDER);
      settingsTable1.addCell(cell);
      // With no samples, the first-recording cell is blank. Otherwise it shows the locale date and
      // the HH:mm:ss time of samples[0].
      cellText = thermistorReader.samples.size() > 0 ?
          dateFormat.format(thermistorReader.samples.get(0).time.getTime()) + " " +
          timeFormat.format(thermistorReader.samples.get(0).time.getTime()) :
            "";
      par = new Paragraph(cellText, fontBold);
      par.setAlignment(Paragraph.ALIGN_RIGHT);
      cell = new PdfPCell(par);
      cell.setBorder(Rectangle.NO_BORDER);
      cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
      settingsTable1.addCell(cell);

      PdfPTable settingsTable2 = new PdfPTable(2);
      par = new Paragraph(resources.getString(R.string.report_settings_recordings), fontNormal);
      cell = new PdfPCell(par);
      cell.setBorder(Rectangle.NO_BORDER);
      settingsTable2.addCell(cell);
      // This count includes samples whose high byte is 0xFF. Those samples are left out of the
      // chart and the data table.
      cellText = String.format("%d", thermistorReader.samples.size());
      par = new Paragraph(cellText, fontBold);
      par.setAlignment(Paragraph.ALIGN_RIGHT);
      cell = new PdfPCell(par);
      cell.setBorder(Rectangle.NO_BORDER);
      cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
      settingsTable2.addCell(cell);

      par = new Paragraph(resources.getString(R.string.report_settings_last), fontNormal);
      cell = new PdfPCell(par);
      cell.setBorder(Rectangle.NO_BORDER);
      settingsTable2.addCell(cell);
      // Shows the date and time of the last sample, in the same form as the first-recording cell.
      cellText = thermistorReader.samples.size() > 0 ?
          dateFormat.format(thermistorReader.samples.get(thermistorReader.samples.size() - 1).time.getTime()) + " " +
          timeFormat.format(thermistorReader.samples.get(thermistorReader.samples.size() - 1).time.getTime()) :
            "";
      par = new Paragraph(cellText, fontBold);
      par.setAlignment(Paragraph.ALIGN_RIGHT);
      cell = new PdfPCell(par);
      cell.setBorder(Rectangle.NO_BORDER);
      cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
      settingsTable2.addCell(cell);

      settingsSectionTable.addCell(settingsTable1);
      settingsSectionTable.addCell(settingsTable2);

      pdfReport.add(settingsSectionTable);

      // Section: Mission validation
      pdfReport.add(createSectionHeader(resources.getString(R.string.report_section_validation)));

      PdfPTable validationSectionTable = new PdfPTable(2);
      validationSectionTable.setWidthPercentage(100f);
      validationSectionTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);

      PdfPTable validationTable1 = new PdfPTable(2);
      par = new Paragraph(resources.getString(R.string.report_validation_absolute_minimum), fontNormal);
      cell = new PdfPCell(par);
      cell.setBorder(Rectangle.NO_BORDER);
      validationTable1.addCell(cell);
      // The raw threshold and the unit mode go to getTemperature, and a NaN result leaves the cell
      // blank. The same pattern repeats for the minimum, absolute maximum and maximum thresholds.
      Double tempReference = thermistorReader.getTemperature(thermistorReader.parameters.header.absoluteMinimum, modePreference);
      cellText = Double.isNaN(tempReference) ? "" : String.format("%.2f", tempReference) + " " + unitString;
      par = new Paragraph(cellText, fontBold);
      par.setAlignment(Paragraph.ALIGN_RIGHT);
      cell = new PdfPCell(par);
      cell.setBorder(Rectangle.NO_BORDER);
      cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
      validationTable1.addCell(cell);

      par = new Paragraph(resources.getString(R.string.report_validation_minimum), fontNormal);
      cell = new PdfPCell(par);
      cell.setBorder(Rectangle.NO_BORDER);
      validationTable1.addCell(cell);
      tempReference = thermistorReader.getTemperature(thermistorReader.parameters.header.minimum, modePreference);
      cellText = Double.isNaN(tempReference) ? "" : String.format("%.2f", tempReference) + " " + unitString;
      par = new Paragraph(cellText, fontBold);
      par.setAlignment(Paragraph.ALIGN_RIGHT);
      cell = new PdfPCell(par);
      cell.setBorder(Rectangle.NO_BORDER);
      cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
      validationTable1.addCell(cell);

      par = new Paragraph(resources.getString(R.string.report_validation_ignore_first), fontNormal);
      cell = new PdfPCell(par);
      cell.setBorder(Rectangle.NO_BORDER);
      validationTable1.addCell(cell);
      // The ignore window is stored in seconds and shown in whole minutes, truncated, so 90 s
      // prints "1".
      cellText = String.format("%d", thermistorReader.parameters.header.ignoreFirstSeconds / 60);
      par = new Paragraph(cellText, fontBold);
      par.setAlignment(Paragraph.ALIGN_RIGHT);
      cell = new PdfPCell(par);
      cell.setBorder(Rectangle.NO_BORDER);
      cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
      validationTable1.addCell(cell);

      par = new Paragraph(resources.getString(R.string.report_validation_activation_energy), fontNormal);
      cell = new PdfPCell(par);
      cell.setBorder(Rectangle.NO_BORDER);
      validationTable1.addCell(cell);
      // Prints the activation energy as a plain number with two decimals and no unit.
      cellText = String.format("%.2f", thermistorReader.parameters.header.activationEnergy);
      par = new Paragraph(cellText, fontBold);
      par.setAlignment(Paragraph.ALIGN_RIGHT);
      cell = new PdfPCell(par);
      cell.setBorder(Rectangle.NO_BORDER);
      cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
      validationTable1.addCell(cell);

      // The right-hand validation table gives its label column 60 % and its value column 40 % of
      // the width, since the labels here are longer. The left table splits evenly.
      float[] columnWidths2 = {0.6f, 0.4f};
      PdfPTable validationTable2 = new PdfPTable(columnWidths2);
      par = new Paragraph(resources.getString(R.string.report_validation_absolute_maximum), fontNormal);
      cell = new PdfPCell(par);
      cell.setBorder(Rectangle.NO_BORDER);
      validationTable2.addCell(cell);
      tempReference = thermistorReader.getTemperature(thermistorReader.parameters.header.absoluteMaximum, modePreference);
      cellText = Double.isNaN(tempReference) ? "" : String.format("%.2f", tempReference) + " " + unitString;
      par = new Paragraph(cellText, fontBold);
      par.setAlignment(Paragraph.ALIGN_RIGHT);
      cell = new PdfPCell(par);
      cell.setBorder(Rectangle.NO_BORDER);
      cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
      validationTable2.addCell(cell);

      par = new Paragraph(resources.getString(R.string.report_validation_maximum), fontNormal);
      cell = new PdfPCell(par);
      cell.setBorder(Rectangle.NO_BORDER);
      validationTable2.addCell(cell);
      tempReference = thermistorReader.getTemperature(thermistorReader.parameters.header.maximum, modePreference);
      cellText = Double.isNaN(tempReference) ? "" : String.format("%.2f", tempReference) + " " + unitString;
      par = new Paragraph(cellText, fontBold);
      par.setAlignment(Paragraph.ALIGN_RIGHT);
      cell = new PdfPCell(par);
      cell.setBorder(Rectangle.NO_BORDER);
      cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
      validationTable2.addCell(cell);

      par = new Paragraph(resources.getString(R.string.report_validation_ignore_last), fontNormal);
      cell = new PdfPCell(par);
      cell.setBorder(Rectangle.NO_BORDER);
      validationTable2.addCell(cell);
      cellText = String.format("%d", thermistorReader.parameters.header.ignoreLastSeconds / 60);
      par = new Paragraph(cellText, fontBold);
      par.setAlignment(Paragraph.ALIGN_RIGHT);
      cell = new PdfPCell(par);
      cell.setBorder(Rectangle.NO_BORDER);
      cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
      validationTable2.addCell(cell);

      par = new Paragraph(resources.getString(R.string.report_validation_maximum_length), fontNormal);
      cell = new PdfPCell(par);
      cell.setBorder(Rectangle.NO_BORDER);
      validationTable2.addCell(cell);
      // Uses the same "days hours:minutes" arithmetic as the mission length, so 93784 s prints "1
      // 2:3".
      Long lengthDays = thermistorReader.parameters.header.maximumDuration / 86400L;
      Long lengthHours = (thermistorReader.parameters.header.maximumDuration % 86400L) / 3600;
      Long lengthMinutes = (thermistorReader.parameters.header.maximumDuration % 3600) / 60;
      cellText = Long.toString(lengthDays) + " " + Long.toString(lengthHours) + ":" + Long.toString(lengthMinutes);
      par = new Paragraph(cellText, fontBold);
      par.setAlignment(Paragraph.ALIGN_RIGHT);
      cell = new PdfPCell(par);
      cell.setBorder(Rectangle.NO_BORDER);
      cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
      validationTable2.addCell(cell);

      validationSectionTable.addCell(validationTable1);
      validationSectionTable.addCell(validationTable2);

      pdfReport.add(validationSectionTable);

      // Section: Additional information
      pdfReport.add(createSectionHeader(resources.getString(R.string.report_section_information)));

      PdfPTable infoSectionTable = new PdfPTable(2);
      infoSectionTable.setWidthPercentage(100f);
      infoSectionTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);

      float[] columnWidthsInfo = {0.6f, 0.4f};
      PdfPTable infoTable1 = new PdfPTable(columnWidthsInfo);
      par = new Paragraph(resources.getString(R.string.report_information_sender), fontNormal);
      cell = new PdfPCell(par);
      cell.setBorder(Rectangle.NO_BORDER);
      infoTable1.addCell(cell);
      cellText = "";
      // Header labels 0 to 3 fill the sender, operator, receiver and note cells in that order. A
      // list shorter than a given index leaves that cell blank, so an empty list gives four blank
      // values.
      if (thermistorReader.parameters.header.labels.size() > 0) {
        cellText = thermistorReader.parameters.header.labels.get(0);
      }
      par = new Paragraph(cellText, fontBold);
      par.setAlignment(Paragraph.ALIGN_RIGHT);
      cell = new PdfPCell(par);
      cell.setBorder(Rectangle.NO_BORDER);
      cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
      infoTable1.addCell(cell);

      par = new Paragraph(resources.getString(R.string.report_information_operator), fontNormal);
      cell = new PdfPCell(par);
      cell.setBorder(Rectangle.NO_BORDER);
      infoTable1.addCell(cell);
      cellText = "";
      if (thermistorReader.parameters.header.labels.size() > 1) {
        cellText = thermistorReader.parameters.header.labels.get(1);
      }
      par = new Paragraph(cellText, fontBold);
      par.setAlignment(Paragraph.ALIGN_RIGHT);
      cell = new PdfPCell(par);
      cell.setBorder(Rectangle.NO_BORDER);
      cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
      infoTable1.addCell(cell);

      PdfPTable infoTable2 = new PdfPTable(columnWidthsInfo);
      par = new Paragraph(resources.getString(R.string.report_information_receiver), fontNormal);
      cell = new PdfPCell(par);
      cell.setBorder(Rectangle.NO_BORDER);
      infoTable2.addCell(cell);
      cellText = "";
      if (thermistorReader.parameters.header.labels.size() > 2) {
        cellText = thermistorReader.parameters.header.labels.get(2);
      }
      par = new Paragraph(cellText, fontBold);
      par.setAlignment(Paragraph.ALIGN_RIGHT);
      cell = new PdfPCell(par);
      cell.setBorder(Rectangle.NO_BORDER);
      cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
      infoTable2.addCell(cell);

      par = new Paragraph(resources.getString(R.string.report_information_note), fontNormal);
      cell = new PdfPCell(par);
      cell.setBorder(Rectangle.NO_BORDER);
      infoTable2.addCell(cell);
      cellText = "";
      if (thermistorReader.parameters.header.labels.size() > 3) {
        cellText = thermistorReader.parameters.header.labels.get(3);
      }
      par = new Paragraph(cellText, fontBold);
      par.setAlignment(Paragraph.ALIGN_RIGHT);
      cell = new PdfPCell(par);
      cell.setBorder(Rectangle.NO_BORDER);
      cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
      infoTable2.addCell(cell);

      infoSectionTable.addCell(infoTable1);
      infoSectionTable.addCell(infoTable2);

      pdfReport.add(infoSectionTable);

      // Section: Location info
      pdfReport.add(createSectionHeader(resources.getString(R.string.report_section_location)));

      PdfPTable locationSectionTable = new PdfPTable(2);
      locationSectionTable.setWidthPercentage(100f);
      locationSectionTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);

      PdfPTable locationTable1 = new PdfPTable(2);
      par = new Paragraph(resources.getString(R.string.report_locations_start_latitude), fontNormal);
      cell = new PdfPCell(par);
      cell.setBorder(Rectangle.NO_BORDER);
      locationTable1.addCell(cell);
      cellText = "";
      // A NaN coordinate or one exactly 0 is treated as not recorded and gives a blank cell. The
      // other three coordinates follow the same rule.
      try {
        if (Float.isNaN(thermistorReader.parameters.header.startLatitude) ||
            thermistorReader.parameters.header.startLatitude == 0.0f) {
          cellText = "";
        } else {
          // Location.convert with FORMAT_SECONDS writes the coordinate as degrees:minutes:seconds.
          // It throws IllegalArgumentException outside ±180, and the empty catch then leaves the
          // cell blank.
          cellText = Location.convert(thermistorReader.parameters.header.startLatitude, Location.FORMAT_SECONDS);
        }
      } catch (Exception e) {
      }
      par = new Paragraph(cellText, fontBold);
      par.setAlignment(Paragraph.ALIGN_RIGHT);
      cell = new PdfPCell(par);
      cell.setBorder(Rectangle.NO_BORDER);
      cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
      locationTable1.addCell(cell);

      par = new Paragraph(resources.getString(R.string.report_locations_start_longitude), fontNormal);
      cell = new PdfPCell(par);
      cell.setBorder(Rectangle.NO_BORDER);
      locationTable1.addCell(cell);
      cellText = "";
      try {
        if (Float.isNaN(thermistorReader.parameters.header.startLongitude) ||
            thermistorReader.parameters.header.startLongitude == 0) {
          cellText = "";
        } else {
          cellText = Location.convert(thermistorReader.parameters.header.startLongitude, Location.FORMAT_SECONDS);
        }
      } catch (Exception e) {
      }
      par = new Paragraph(cellText, fontBold);
      par.setAlignment(Paragraph.ALIGN_RIGHT);
      cell = new PdfPCell(par);
      cell.setBorder(Rectangle.NO_BORDER);
      cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
      locationTable1.addCell(cell);

      PdfPTable locationTable2 = new PdfPTable(2);
      par = new Paragraph(resources.getString(R.string.report_locations_stop_latitude), fontNormal);
      cell = new PdfPCell(par);
      cell.setBorder(Rectangle.NO_BORDER);
      locationTable2.addCell(cell);
      cellText = "";
      try {
        if (Float.isNaN(thermistorReader.parameters.header.stopLatitude) ||
            thermistorReader.parameters.header.stopLatitude == 0) {
          cellText = "";
        } else {
          cellText = Location.convert(thermistorReader.parameters.header.stopLatitude, Location.FORMAT_SECONDS);
        }
      } catch (Exception e) {
      }
      par = new Paragraph(cellText, fontBold);
      par.setAlignment(Paragraph.ALIGN_RIGHT);
      cell = new PdfPCell(par);
      cell.setBorder(Rectangle.NO_BORDER);
      cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
      locationTable2.addCell(cell);

      par = new Paragraph(resources.getString(R.string.report_locations_stop_longitude), fontNormal);
      cell = new PdfPCell(par);
      cell.setBorder(Rectangle.NO_BORDER);
      locationTable2.addCell(cell);
      cellText = "";
      try {
        if (Float.isNaN(thermistorReader.parameters.header.stopLongitude) ||
            thermistorReader.parameters.header.stopLongitude == 0) {
          cellText = "";
        } else {
          cellText = Location.convert(thermistorReader.parameters.header.stopLongitude, Location.FORMAT_SECONDS);
        }
      } catch (Exception e) {
      }
      par = new Paragraph(cellText, fontBold);
      par.setAlignment(Paragraph.ALIGN_RIGHT);
      cell = new PdfPCell(par);
      cell.setBorder(Rectangle.NO_BORDER);
      cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
      locationTable2.addCell(cell);

      locationSectionTable.addCell(locationTable1);
      locationSectionTable.addCell(locationTable2);

      pdfReport.add(locationSectionTable);

      // Temperature chart
      String chartTitle = resources.getString(R.string.mission_temperature_series);
      // The chart title carries the unit symbol for the chosen mode.
      if (modePreference.equals("1")) {
        chartTitle += " \u00B0F";
      } else {
        chartTitle += " \u00B0C";
      }

      TimeSeries series = new TimeSeries(chartTitle);
      XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
      // The running extremes start at the opposite ends of the double range, so the first kept
      // sample sets both. If no sample is kept, max stays below min and the y-axis bounds below
      // are not set.
      Double maxTemperature = -Double.MAX_VALUE;
      Double minTemperature = Double.MAX_VALUE;
      Double temperature;

      for (int idx = 0; idx < thermistorReader.samples.size(); idx++) {
        // For example, a raw value of 0xFF12 masks to 0xFF00 and is dropped, while 0x0312 masks to
        // 0x0300 and is plotted. The data table below applies the same test, so the chart and the
        // table always list the same samples.
        if ((thermistorReader.samples.get(idx).rawValues[0] & 0xFF00) != 0xFF00) {  // skip samples marked with 0xFF in the high byte
          temperature = thermistorReader.getTemperature(thermistorReader.samples.get(idx).rawValues[0], modePreference);
          if (temperature > maxTemperature) {
            maxTemperature = temperature;
          }
          if (temperature < minTemperature) {
            minTemperature = temperature;
          }
          series.add(thermistorReader.samples.get(idx).time.getTime(), temperature);
        }
      }
      dataset.addSeries(series);

      // With at least two samples, each threshold is drawn as a flat two-point line from the first
      // to the last sample time. The thresholds also widen the min/max range, so both lines stay
      // inside the y-axis.
      if (thermistorReader.samples.size() > 1) {
        TimeSeries seriesAbsMax = new TimeSeries(resources.getString(R.string.mission_validation_absolute_maximum_title));
        temperature = thermistorReader.getTemperature(thermistorReader.parameters.header.absoluteMaximum, modePreference);
        if (temperature > maxTemperature) {
          maxTemperature = temperature;
        }
        if (temperature < minTemperature) {
          minTemperature = temperature;
        }
        seriesAbsMax.add(thermistorReader.samples.get(0).time.getTime(), temperature);
        seriesAbsMax.add(thermistorReader.samples.get(thermistorReader.samples.size() - 1).time.getTime(), temperature);
        dataset.addSeries(seriesAbsMax);

        TimeSeries seriesAbsMin = new TimeSeries(resources.getString(R.string.mission_validation_absolute_maximum_title));
        temperature = thermistorReader.getTemperature(thermistorReader.parameters.header.absoluteMinimum, modePreference);
        if (temperature > maxTemperature) {
          maxTemperature = temperature;
        }
        if (temperature < minTemperature) {
          minTemperature = temperature;
        }
        seriesAbsMin.add(thermistorReader.samples.get(0).time.getTime(), temperature);
        seriesAbsMin.add(thermistorReader.samples.get(thermistorReader.samples.size() - 1).time.getTime(), temperature);
        dataset.addSeries(seriesAbsMin);
      }

      XYSeriesRenderer rendererTemperature = new XYSeriesRenderer();
      rendererTemperature.setColor(android.graphics.Color.GREEN);
      rendererTemperature.setLineWidth(8);

      // Renderers pair with dataset series by position: green for the sample line, red for the
      // absolute maximum, blue for the absolute minimum. Their order must match the addSeries
      // calls above.
      XYMultipleSeriesRenderer multipleRenderer = new XYMultipleSeriesRenderer();
      multipleRenderer.addSeriesRenderer(rendererTemperature);

      XYSeriesRenderer rendererAbsMax = new XYSeriesRenderer();
      rendererAbsMax.setColor(android.graphics.Color.RED);
      rendererAbsMax.setLineWidth(2);
      multipleRenderer.addSeriesRenderer(rendererAbsMax);

      XYSeriesRenderer rendererAbsMin = new XYSeriesRenderer();
      rendererAbsMin.setColor(android.graphics.Color.BLUE);
      rendererAbsMin.setLineWidth(2);
      multipleRenderer.addSeriesRenderer(rendererAbsMin);

      multipleRenderer.setLabelsTextSize(16.0f);
      multipleRenderer.setShowLegend(false);
      multipleRenderer.setApplyBackgroundColor(true);
      multipleRenderer.setBackgroundColor(android.graphics.Color.WHITE);
      multipleRenderer.setAntialiasing(true);
      multipleRenderer.setAxesColor(android.graphics.Color.BLACK);
      multipleRenderer.setLabelsColor(android.graphics.Color.BLACK);
      multipleRenderer.setYLabelsAlign(Paint.Align.RIGHT);
      multipleRenderer.setYLabelsColor(0, android.graphics.Color.BLACK);
      multipleRenderer.setXLabelsColor(android.graphics.Color.BLACK);

      // Pads the y-axis by 5 % of the data range on each side. A range from 2 to 8 gives axis
      // bounds 1.7 and 8.3. If every value is equal, or nothing was plotted, the axis bounds are
      // left to the chart library.
      if (maxTemperature - minTemperature > 0) {
        Double range = maxTemperature - minTemperature;
        Double yAxisMin = minTemperature - range / 20;
        Double yAxisMax = maxTemperature + range / 20;
        multipleRenderer.setYAxisMin(yAxisMin);
        multipleRenderer.setYAxisMax(yAxisMax);
      }

      // The chart bitmap is five-sixths of the page width at a 3:2 aspect ratio. On A4, 595 / 1.2
      // ≈ 495.8 and 495.8 / 1.5 ≈ 330.6, so the bitmap is 495×330 px after intValue truncation.
      Float chartWidth = pdfReport.getPageSize().getWidth() / 1.2f;
      Float chartHeight = chartWidth / 1.5f;
      // TimeChart draws onto an off-screen ARGB bitmap through a plain Canvas. The chart is then
      // embedded in the PDF as an image, the same way as the logo.
      Bitmap bitmap = Bitmap.createBitmap(chartWidth.intValue(), chartHeight.intValue(), Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      TimeChart chart = new TimeChart(dataset, multipleRenderer);
      Paint paint = new Paint();
      chart.draw(canvas, 0, 0, canvas.getWidth(), canvas.getHeight(), paint);

      ByteArrayOutputStream chartJpeg = new ByteArrayOutputStream();
      bitmap.compress(Bitmap.CompressFormat.JPEG, 100, chartJpeg);
      Image chartJpg = Image.getInstance(chartJpeg.toByteArray());
      // Scales the image to the unrounded chart width so it keeps its exact share of the page. The
      // height follows from the image's own aspect ratio.
      chartJpg.scaleAbsoluteWidth(chartWidth);
      pdfReport.add(chartJpg);

      // Report details
      pdfReport.newPage();
      // The detail table starts on a fresh page after the chart. It has a grey header row with the
      // unit in the value column heading.
      PdfPTable dataTable = new PdfPTable(2);
      dataTable.setHeaderRows(1);  // Header repeats on each page

      par = new Paragraph(resources.getString(R.string.report_data_table_header_when));
      cell = new PdfPCell(par);
      cell.setGrayFill(0.7f);
      cell.setHorizontalAlignment(Element.ALIGN_CENTER);
      dataTable.addCell(cell);
      par = new Paragraph(resources.getString(R.string.report_data_table_header_what) + " " + unitString);
      cell = new PdfPCell(par);
      cell.setGrayFill(0.7f);
      cell.setHorizontalAlignment(Element.ALIGN_CENTER);
      dataTable.addCell(cell);

      for (int idx = 0; idx < thermistorReader.samples.size(); idx++) {
        if ((thermistorReader.samples.get(idx).rawValues[0] & 0xFF00) != 0xFF00) {  // skip samples marked with 0xFF in the high byte
          cellText = dateFormat.format(thermistorReader.samples.get(idx).time.getTime());
          // The time is built from zero-padded calendar fields, so 9:05:03 prints as "09:05:03".
          // This matches the HH:mm:ss form used in the settings section.
          cellText += " " + String.format("%02d", thermistorReader.samples.get(idx).time.get(Calendar.HOUR_OF_DAY)) +
          ":" + String.format("%02d", thermistorReader.samples.get(idx).time.get(Calendar.MINUTE)) +
          ":" + String.format("%02d", thermistorReader.samples.get(idx).time.get(Calendar.SECOND));
          par = new Paragraph(cellText);
          cell = new PdfPCell(par);
          cell.setHorizontalAlignment(Element.ALIGN_CENTER);
          dataTable.addCell(cell);
          // Temperatures are converted with the same mode as everywhere else and printed to two
          // decimals. The unit appears only in the header.
          temperature = thermistorReader.getTemperature(thermistorReader.samples.get(idx).rawValues[0], modePreference);
          par = new Paragraph(String.format("%.2f", temperature));
          cell = new PdfPCell(par);
          cell.setHorizontalAlignment(Element.ALIGN_CENTER);
          dataTable.addCell(cell);
        }
      }
      pdfReport.add(dataTable);

    } catch (DocumentException e) {
      return false;
    } catch (IOException e) {
      return false;
    } finally {
      pdfReport.close();  // Closes the document also when returning from the exception branches above
    }

    // Reached only when every section and the data table were added without a DocumentException or
    // IOException.
    return true;
  }
}
