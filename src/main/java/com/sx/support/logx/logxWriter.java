/*
 * Formats log entries into fixed-width text rows and sends each one to the console, a log file and
 * a server socket, as the logxParm settings enable. A constructor stores the settings, and build
 * opens the file stream and the socket. Callers then pass entries to the synchronized write, which
 * drops types the settings turn off and has formatRequest build the row, with a header block every
 * 32 entries and an optional stack trace. writeString rolls the file over by byte count or by
 * elapsed time, renaming the old file through backupLogFile, before it writes. close releases the
 * streams the settings enabled.
 */
package com.sx.support.logx;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class logxWriter implements logxType {
    /**
     * Column names and dash placeholders, matched by index to width; formatString pads the dashes
     * with "-" to draw the separator rows.
     */
    private static final String[]  title = new String[] { "time", "application", "level", "module", "method", "type", "message" };
    private static final String[]  line  = new String[] { "-", "-", "-", "-", "-", "-", "-" };

    /**
     * Widths by column index for title, line and every entry row; formatString reads width[i] for
     * str[i], so each row passed to it must have at most seven entries.
     */
    private static final int[]    width = new int[]    { 23, 12, 6, 16, 32, 12, 256 };

    private logxParm parm;

    /**
     * Entries formatted so far; formatRequest uses it to repeat the header.
     */
    private int count = 0;
    /**
     * Bytes written since the file was opened or last rolled over, seeded with the existing size
     * when appending; FDT_SIZE compares against it.
     */
    private long bytes = 0;
    /**
     * Milliseconds when the file was last opened or rolled over; FDT_TIME measures elapsed seconds
     * from here.
     */
    private long ltime = 0;
    private FileOutputStream fos = null;
    private Socket sock = null;
    private OutputStream nos = null;

    /**
     * Builds "yyyy-MM-dd HH:mm:ss.SSS" (23 characters, matching width[0]) from local time. HOUR
     * runs 0 to 11, so PM adds 12: 3 PM gives 15. AM hours are zero-padded: 2:05:07.009 AM gives
     * "02:05:07.009".
     */
    private static String getDateTime() {
        Calendar c = new GregorianCalendar();
        int i_year = c.get(Calendar.YEAR);
        int i_month = c.get(Calendar.MONTH) + 1;
        int i_day = c.get(Calendar.DAY_OF_MONTH);
        int i_ampm = c.get(Calendar.AM_PM);
        int i_hour = c.get(Calendar.HOUR);
        int i_minute = c.get(Calendar.MINUTE);
        int i_second = c.get(Calendar.SECOND);
        int i_millisecond = c.get(Calendar.MILLISECOND);
        String s_year = String.valueOf(i_year);
        String s_month = i_month < 10 ? "0" + i_month : String.valueOf(i_month);
        String s_day = i_day < 10 ? "0" + i_day : String.valueOf(i_day);
        String s_hour = i_ampm == Calendar.PM ? String.valueOf(12 + i_hour) : i_hour < 10 ? "0" + i_hour : String.valueOf(i_hour);
        String s_minute = i_minute < 10 ? "0" + i_minute : String.valueOf(i_minute);
        String s_second = i_second < 10 ? "0" + i_second : String.valueOf(i_second);
        // Milliseconds are padded to three digits: 7 gives "007" and 45 gives "045".
        String s_millisecond = i_millisecond < 10 ? "00" + i_millisecond : i_millisecond < 100 ? "0" + i_millisecond : String.valueOf(i_millisecond);
        return s_year + "-" + s_month + "-" + s_day + " " + s_hour + ":" + s_minute + ":" + s_second + "." + s_millisecond;
    }

    // compact timestamp used in backup file names
    private static String getBackupDateTime() {
        // Gives the same fields without milliseconds as yyyyMMdd-HHmmss, so backups made within
        // the same second get the same name.
        Calendar c = new GregorianCalendar();
        int i_year = c.get(Calendar.YEAR);
        int i_month = c.get(Calendar.MONTH) + 1;
        int i_day = c.get(Calendar.DAY_OF_MONTH);
        int i_ampm = c.get(Calendar.AM_PM);
        int i_hour = c.get(Calendar.HOUR);
        int i_minute = c.get(Calendar.MINUTE);
        int i_second = c.get(Calendar.SECOND);
        String s_year = String.valueOf(i_year);
        String s_month = i_month < 10 ? "0" + i_month : String.valueOf(i_month);
        String s_day = i_day < 10 ? "0" + i_day : String.valueOf(i_day);
        String s_hour = i_ampm == Calendar.PM ? String.valueOf(12 + i_hour) : i_hour < 10 ? "0" + i_hour : String.valueOf(i_hour);
        String s_minute = i_minute < 10 ? "0" + i_minute : String.valueOf(i_minute);
        String s_second = i_second < 10 ? "0" + i_second : String.valueOf(i_second);
        return s_year + s_month + s_day + "-" + s_hour + s_minute + s_second;
    }

    /**
     * The Throwable is made here, so the trace starts at getStackTrace, then lists formatRequest,
     * write and the caller's frames, each on its own line after two tabs.
     */
    private static String getStackTrace() {
        StackTraceElement[] ste = (new Throwable()).getStackTrace();
        String str = "";
        for(int i = 0; i < ste.length; i++) {
            str = str + "\n\t\t" + ste[i].toString();
        }

        return str;
    }

    /**
     * parm must not be null. ltime is set first, so FDT_TIME counts from construction.
     */
    private void build(logxParm parm) throws Exception{
        this.parm = parm;
        this.ltime = System.currentTimeMillis();
        try {
            // With append off, the old file is renamed away and bytes stays 0. With append on,
            // bytes starts at the current size, so FDT_SIZE counts what is already there.
            if(this.parm.getParmValue_FileLog()) {
                if(!this.parm.getParmValue_FileAppend())
                    backupLogFile();
                else
                    this.bytes = getLogFileSize();
                // The stream is opened for append after the backup, so a non-append start writes
                // into a new file under the configured name, and a file that was not renamed keeps
                // its lines.
                this.fos = new FileOutputStream(this.parm.getParmValue_FileName(), true);
            }
            if(this.parm.getParmValue_ServerLog()) {
                // The port is parsed from text. A non-numeric value throws NumberFormatException,
                // which the catch below rewraps.
                this.sock = new Socket(this.parm.getParmValue_ServerIp(), Integer.parseInt(this.parm.getParmValue_ServerPort()));
                this.nos = this.sock.getOutputStream();
            }
        }
        catch(Exception e) {
            // a file opened before a failed server connection is closed again
            try {
                if(this.fos != null)
                    this.fos.close();
            }
            catch(IOException c) { }
            // Only the text of the original exception is kept; it is not chained as the cause.
            String msg = "exception occured while constructing logxWriter object, exception: " + e.toString();
            throw new Exception(msg);
        }
    }

    public logxWriter(logxParm parm) throws Exception {
        build(parm);
    }

    /**
     * Loads the settings with both arguments, then builds. Errors from either step are rewrapped
     * here, so a build failure message ends up wrapped twice.
     */
    public logxWriter(String file, String name) throws Exception {
        logxParm parm = new logxParm();
        try {
            parm.loadConfigParm(file, name);
            build(parm);
        }
        catch(Exception e) {
            String msg = "exception occured while constructing logxWriter object, exception: " + e.toString();
            throw new Exception(msg);
        }
    }

    public logxWriter(String name) throws Exception {
        // Uses the default config file that logxParm supplies.
        this(logxParm.getDefaultConfigFile(), name);
    }

    public logxParm getParm() {
        return this.parm;
    }

    /**
     * Closes only the streams whose flags are set. If the file close throws, the socket is left
     * open and the error is rewrapped.
     */
    public void close() throws Exception {
        try {
            if(this.parm.getParmValue_FileLog()) {
                this.fos.close();
            }
            if(this.parm.getParmValue_ServerLog()) {
                this.nos.close();
                this.sock.close();
            }
        }
        catch(Exception e) {
            String msg = "exception occured while closing logxWriter object, exception: " + e.toString();
            throw new Exception(msg);
        }
    }

    // truncates or pads each column to its fixed width
    private String formatString(String[] str, String pad, String sp) {
        // Each column, the last one included, is followed by sp. Example: "info" in width 6 gives
        // "info  " plus " ", and a 20-character module is cut to 16.
        String rs = "";
        for(int i = 0; i < str.length; i++) {
            if(str[i].length() > width[i]) {
                rs = rs + str[i].substring(0, width[i]) + sp;
                continue;
            }
            rs = rs + str[i];
            for(int j = str[i].length(); j < width[i]; j++)
                rs = rs + pad;

            rs = rs + sp;
        }

        return rs;
    }

    /**
     * count++ is post-increment, so the first call and then calls 33, 65 and so on carry the
     * header block.
     */
    private String formatRequest(String app, String level, String module, String method, String type, String msg) {
        String tm = getDateTime();
        // formatString calls length() on every column, so a null argument throws
        // NullPointerException.
        String[] content = {
            tm, app, level, module, method, type, msg
        };
        String logmsg;
        // the column header is repeated every 32 entries
        if(this.count++ % 32 == 0)
            logmsg = formatString(line, "-", " ") + "\n" + formatString(title, " ", " ") + "\n" + formatString(line, "-", " ") + "\n" + formatString(content, " ", " ") + "\n";
        else
            logmsg = formatString(content, " ", " ") + "\n";
        // The trace is added only for error, fatal or exception entries whose stack flag is set,
        // after the row and its newline.
        if(type.equals("error") && this.parm.getParmValue_ErrorStack() || type.equals("fatal") && this.parm.getParmValue_FatalStack() || type.equals("exception") && this.parm.getParmValue_ExceptionStack())
            logmsg = logmsg + getStackTrace() + "\n\n";
        return logmsg;
    }

    /**
     * Returns 0 when the file is missing or the check fails; the failure message is printed with
     * no newline.
     */
    private long getLogFileSize() {
        try {
            File f = new File(this.parm.getParmValue_FileName());
            if(f.exists())
                return f.length();
            else
                return 0L;
        }
        catch(Exception e) {
            System.out.print("exception occured in logx while getting size of file: " + this.parm.getParmValue_FileName() + ", exception: " + e.toString());
        }
        return 0L;
    }

    // renames the current log file, inserting a timestamp before the first '.'
    private void backupLogFile() {
        int index = 0;
        String f1 = this.parm.getParmValue_FileName();
        // Only the first '.' counts, so "app.2.log" becomes "app(yyyyMMdd-HHmmss).2.log".
        for(int i = 0; i < f1.length(); i++)
            if(f1.charAt(i) == '.') {
                index = i;
                break;
            }

        String f2;
        // A name with no '.', or with '.' first, leaves index at 0. "app.log" becomes
        // "app(yyyyMMdd-HHmmss).log" and "app" becomes "app-yyyyMMdd-HHmmss".
        if(index == 0)
            f2 = f1 + "-" + getBackupDateTime();
        else
            f2 = f1.substring(0, index) + "(" + getBackupDateTime() + ")" + f1.substring(index, f1.length());
        try {
            File source = new File(this.parm.getParmValue_FileName());
            File target = new File(f2);
            // renameTo reports failure by returning false, not by throwing, and may replace an
            // existing file, so a taken name (a backup of the same second) is left alone. A file
            // not renamed is appended to by the next open.
            if(!target.exists())
                source.renameTo(target);
        }
        catch(Exception e) {
            // Then blocks for 10 seconds. When this is reached from writeString, it holds the
            // writer's lock, so other write calls wait as well.
            System.out.print("exception occured in logx while backing up file: " + this.parm.getParmValue_FileName() + ", exception: " + e.toString());
            try {
                Thread.sleep(10000L);
            }
            catch(Exception p) { }
        }
    }

    /**
     * Console output depends only on its flag and happens before any file error. The rollover
     * check runs before the write, so an entry that crosses the limit stays in the old file. For
     * example, with a 1000-byte limit and 990 bytes written, a 50-byte entry brings bytes to 1040,
     * and the next call rolls over.
     */
    private void writeString(String str) {
        if(this.parm.getParmValue_ConsoleLog())
            System.out.print(str);
        try {
            if(this.parm.getParmValue_FileLog()) {
                // FDT_SIZE divides the log file by size, FDT_TIME by elapsed seconds
                if(this.parm.getParmValue_FileDivision()) {
                    if(this.parm.getParmValue_FDT() == logxParm.FDT_SIZE) {
                        if(this.bytes >= this.parm.getParmValue_FDT_ByteSize()) {
                            this.fos.close();
                            backupLogFile();
                            this.fos = new FileOutputStream(this.parm.getParmValue_FileName(), true);
                            this.bytes = 0L;
                            this.ltime = System.currentTimeMillis();
                        }
                    } else
                        if(this.parm.getParmValue_FDT() == logxParm.FDT_TIME && (System.currentTimeMillis() - this.ltime) / 1000L >= this.parm.getParmValue_FDT_Seconds()) {
                            this.fos.close();
                            backupLogFile();
                            this.fos = new FileOutputStream(this.parm.getParmValue_FileName(), true);
                            this.bytes = 0L;
                            this.ltime = System.currentTimeMillis();
                        }
                }
                // getBytes uses the platform default charset, and the byte count below uses the
                // same encoding.
                this.fos.write(str.getBytes());
            }
            if(this.parm.getParmValue_ServerLog())
                this.nos.write(str.getBytes());
            // The count grows even when only console or server logging is on. If the file write
            // throws, the server write and the count are both skipped.
            this.bytes += str.getBytes().length;
        }
        catch(IOException e) {
            System.out.print("exception occured in logx while writing string: " + str + ", exception: " + e.toString());
        }
    }

    /**
     * Entry types other than the six checked pass through unfiltered. A null type throws
     * NullPointerException here. The method is synchronized, so one thread at a time updates
     * count, bytes and the streams.
     */
    public synchronized void write(String app, String level, String module, String method, String type, String msg) {
        if(type.equals("message") && !this.parm.getParmValue_Message())
            return;
        if(type.equals("information") && !this.parm.getParmValue_Information())
            return;
        if(type.equals("warning") && !this.parm.getParmValue_Warning())
            return;
        if(type.equals("error") && !this.parm.getParmValue_Error())
            return;
        if(type.equals("fatal") && !this.parm.getParmValue_Fatal())
            return;
        if(type.equals("exception") && !this.parm.getParmValue_Exception())
            return;
        writeString(formatRequest(app, level, module, method, type, msg));
    }
}
