package com.renrenia.dayshow.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 获取时间戳的工具类
 */
public class DataUtil {
    /**
     * Parses a date like "2017年05月01日" at midnight and returns epoch seconds as text, e.g.
     * 1493568000000 ms becomes "1493568000".
     * Returns null if parsing fails.
     */
    public static String data(String time){
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
        Date date;
        long lcc;
        String times = null;
        try {
            date = sdr.parse(time);
            lcc = date.getTime();
            times = String.valueOf(lcc / 1000);
            Log.e("时间戳======",times);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return times;
    }
    /**
     * time must be epoch milliseconds as decimal text; anything else throws NumberFormatException.
     */
    public static String times(String time){
        SimpleDateFormat   sdr   =   new   SimpleDateFormat( "yyyy-MM-dd");
        long lcc = Long.valueOf(time);
        String times = sdr.format(new Date(lcc));
        return times;
    }
}
