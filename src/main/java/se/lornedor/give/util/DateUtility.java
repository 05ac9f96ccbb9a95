/*
 * Birthday and day-count helpers over java.util.Date. Dates are parsed from "yyyy-MM-dd" text and
 * compared as "MM-dd" strings so the year is ignored. The next birthday is returned as epoch
 * milliseconds at local midnight. Each method creates its own SimpleDateFormat, which uses the
 * default time zone.
 */
package se.lornedor.give.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtility {

    /**
     * Each division truncates toward zero, so 36 hours gives 1 day and minus 36 hours gives -1.
     * The result is negative when subscription is before currentDate.
     */
    public long getDifferenceOfDays(Date currentDate, Date subscription) {
        long diff = subscription.getTime() - currentDate.getTime();
        long seconds = diff / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long days = hours / 24;
        return days;
    }

    public String getDateFormate(Date date) {
        SimpleDateFormat fmt = new SimpleDateFormat("MM-dd");

        return fmt.format(date);

    }

    public String getDateFormate(String date) {
        SimpleDateFormat fmt = new SimpleDateFormat("MM-dd");

        return fmt.format(getBdayDate(date));

    }

    /**
     * Returns null when the text does not parse as year-month-day.
     */
    public Date getBdayDate(String dateinput) {
         SimpleDateFormat  dateFormat = new SimpleDateFormat( "yyyy-MM-dd" );
        Date birtdayDate = null;
        try {
            birtdayDate = dateFormat.parse( dateinput );
        }
        catch ( ParseException e )
        {
        }
        return birtdayDate;

    }

    public boolean isBirthdayToday(String birtday) {

        String todaysDate=getDateFormate(new Date());
        // Compares month and day only: "1990-03-14" becomes "03-14" and matches any March 14.
        String bday=getDateFormate(birtday);
        return todaysDate.equals(bday);

    }

    public long getNextBirthdayDate(String birthday) {

        Date bdate = getBdayDate(birthday);
        Date cDate = new Date();
        // A birthday already past this year, in an earlier month or earlier this month, is next
        // year's; today's stays in this year.
        if (cDate.getMonth() > bdate.getMonth() || (cDate.getMonth() == bdate.getMonth() && cDate.getDate() > bdate.getDate())) {
            // Date years count from 1900, matching getYear, so adding 1 moves the birthday into
            // next calendar year. For example, on March 20 a March 14 birthday moves to next year,
            // while on March 14 it stays in this year.
            bdate.setYear(cDate.getYear() + 1);
        }else{
            bdate.setYear(cDate.getYear());
        }
        // Forces local midnight so the timestamp marks the start of the birthday.
        bdate.setHours(0);
        bdate.setMinutes(0);
        bdate.setSeconds(0);
       return bdate.getTime();
    }

    public long getNextBirthdayDate(String birthday,long now) {

        Date bdate = getBdayDate(birthday);
        Date cDate = new Date();
        if (cDate.getMonth() > bdate.getMonth() || (cDate.getMonth() == bdate.getMonth() && cDate.getDate() > bdate.getDate())) {
            bdate.setYear(cDate.getYear() + 1);
        }else{
            bdate.setYear(cDate.getYear());
        }
        bdate.setHours(0);
        bdate.setMinutes(0);
        bdate.setSeconds(0);
        return bdate.getTime();
    }

}
