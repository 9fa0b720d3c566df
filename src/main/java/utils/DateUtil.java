package utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil{

    /**
     * 根据给定格式格式化指定日期->使用SimpleDateFormat
     * @param format 格式,例如：yyyy-MM-dd HH:mm:ss
     * @param date 日期,例如：new Date()
     * @return 返回格式化后的日期，出错时返回null
     */
    public static String formatDate(String format,Date date){
        // Any failure, such as a bad pattern or a null date, yields null.
        String _date=null;
        try {
            //定义一个特定格式的日期变量
            SimpleDateFormat _format=new SimpleDateFormat(format);
            //格式化日期
            _date=_format.format(date);
        } catch (Exception err) {}
        return _date;
    }

    /**
     * 按给定格式将字符串解析为日期
     * @param format 格式,例如：yyyyMMddHHmmss
     * @param date 日期,例如：20010913164001
     * @return 返回解析后的日期，出错时返回null
     */
    public static Date formatToDate(String format,String date){
        // An unparsable string yields null instead of throwing.
        Date _date=null;
        try {
            //定义一个特定格式的日期变量
            SimpleDateFormat _format=new SimpleDateFormat(format);
            _date=_format.parse(date);
        } catch (Exception err){}
        return _date;
    }

    /**
     * 将字符串中的五位字符编码（&#xxxxx;形式）转换成可视化字符
     *
     * @param str 转换字符，例如：&#12289;  （即：返回是一个顿号）
     * @return 返回转换可视化后的字符
     */
    public static String decode(String str){
        // Splitting drops every "&#" and ";". For example, "&#12289;" becomes "12289", which turns
        // into code point 12289.
        String[] strList=str.split(";&#|&#|;");//定义特定分隔符
        StringBuilder sb=new StringBuilder("");
        for (String s : strList) {
            // Only exactly five digits are converted. Four-digit codes stay as plain digits, and
            // any other five-digit run in the text is also converted.
            if (s.matches("\\d{5}")) //如果为五位数字
                sb.appendCodePoint(Integer.parseInt(s)); //则将其转换成字符
            else sb.append(s); //否则原样追加
        }
        return sb.toString();
    }

    public static String getStartTime(Calendar calendar){
        // This is date only, in the default time zone, so the time of day is dropped.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String startTime = simpleDateFormat.format(calendar.getTime());
        return startTime;
    }

}
