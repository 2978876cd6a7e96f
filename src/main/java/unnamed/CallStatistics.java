/*
 * Keeps process-wide running totals in static fields: chat messages, audio and video media bytes,
 * SIP-to-GSM call time and overall traffic. Each change writes the new value as a decimal string
 * to SettingsManager right away. loadStatistics zeroes every field and reads those same keys back,
 * so counts added before it runs are discarded, and a key that is missing or empty leaves its
 * field at zero. Overall traffic combines a stored base, a value read from pjsua on each call, and
 * separate HTTP counters. The reset methods zero fields and overwrite their keys, and
 * markStatisticsReset records when a reset happened.
 */
package unnamed;

import android.text.TextUtils;

import java.math.BigDecimal;

import org.pjsip.pjsua.pjsua;

/**
 * All state is static and shared by every caller in the process; the message methods and the video
 * adders are synchronized on the class, the other methods are not.
 */
public class CallStatistics {

    private static final String TAG = AppConfig.appName;

    /**
     * Divides by 1,048,576 and rounds toward positive infinity at two decimals, so any remainder
     * raises the last digit: 1,000,000 bytes is 0.9536… and returns 0.96, while 1,572,864 bytes is
     * exactly 1.5. The float conversion can add slight binary error to the two-decimal value.
     */
    public static float toMegabytes(long bytesNumber) {

        BigDecimal divisor = new BigDecimal(1024 * 1024);
        BigDecimal dividend = new BigDecimal(bytesNumber);
        BigDecimal result = dividend.divide(divisor, 2, BigDecimal.ROUND_CEILING);
        return result.floatValue();
    }


    /**
     * Persisted under numberOfMessagesSent and numberOfMessagesReceived and restored by
     * loadStatistics with Integer.parseInt.
     */
    public static int messagesSent = 0;
    public static int messagesReceived = 0;

    /**
     * Increment and store happen under one class lock, so two threads recording at once each store
     * a distinct count.
     */
    public synchronized static void recordMessageSent() {
        messagesSent++;
        SettingsManager.putPrefixedString("numberOfMessagesSent", String.valueOf(messagesSent));
    }

    public synchronized static void recordMessageReceived() {
        messagesReceived++;
        SettingsManager.putPrefixedString("numberOfMessagesReceived", String.valueOf(messagesReceived));
    }

    public synchronized static int getMessagesSent() {
        return messagesSent;
    }

    public synchronized static int getMessagesReceived() {
        return messagesReceived;
    }

    /**
     * Stores "0" as well as zeroing the field, so a later loadStatistics also reads zero.
     */
    public static void resetMessagesSent() {
        messagesSent = 0;
        SettingsManager.putPrefixedString("numberOfMessagesSent", String.valueOf(messagesSent));
    }

    public static void resetMessagesReceived() {
        messagesReceived = 0;
        SettingsManager.putPrefixedString("numberOfMessagesReceived", String.valueOf(messagesReceived));
    }


    /**
     * Audio totals persisted under audioDataBytesSent and audioDataBytesReceived and counted in
     * getMediaMegabytes.
     */
    public static long audioBytesSent = 0;
    public static long audioBytesReceived = 0;

    /**
     * Adds the value pjsua.e returns for packetSize, not packetSize itself, then stores the new
     * total.
     */
    public static void addAudioBytesSent(int packetSize) {

        long payload = pjsua.e(packetSize);
        audioBytesSent += payload;
        SettingsManager.putPrefixedString("audioDataBytesSent", String.valueOf(audioBytesSent));
    }

    /**
     * Adds the value pjsua.f returns for packetSize, not the raw size, then stores the received
     * total.
     */
    public static void addAudioBytesReceived(int packetSize) {

        long payload = pjsua.f(packetSize);
        audioBytesReceived += payload;
        SettingsManager.putPrefixedString("audioDataBytesReceived", String.valueOf(audioBytesReceived));
    }

    /**
     * Adds the video bytes that one media stream sent (read from the stream when it stops).
     */
    public synchronized static void addVideoBytesSent(long bytes) {
        videoBytesSent += bytes;
        SettingsManager.putPrefixedString("videoDataBytesSent", String.valueOf(videoBytesSent));
    }

    /**
     * Receive-side counterpart of addVideoBytesSent; the running total is stored under
     * videoDataBytesReceived.
     */
    public synchronized static void addVideoBytesReceived(long bytes) {
        videoBytesReceived += bytes;
        SettingsManager.putPrefixedString("videoDataBytesReceived", String.valueOf(videoBytesReceived));
    }

    /**
     * Sums both directions of audio and video: 524,288 audio bytes sent plus 524,288 video bytes
     * received makes 1,048,576 and returns 1.0.
     */
    public static float getMediaMegabytes() {

        long allMedia = audioBytesSent + videoBytesSent + audioBytesReceived + videoBytesReceived;
        return toMegabytes(allMedia);
    }

    /**
     * Clears audio and video for the sent direction only; message counts and traffic totals are
     * left as they are.
     */
    public static void resetMediaSent() {
        audioBytesSent = 0;
        SettingsManager.putPrefixedString("audioDataBytesSent", String.valueOf(audioBytesSent));
        videoBytesSent = 0;
        SettingsManager.putPrefixedString("videoDataBytesSent", String.valueOf(videoBytesSent));
    }

    public static void resetMediaReceived() {
        audioBytesReceived = 0;
        SettingsManager.putPrefixedString("audioDataBytesReceived", String.valueOf(audioBytesReceived));
        videoBytesReceived = 0;
        SettingsManager.putPrefixedString("videoDataBytesReceived", String.valueOf(videoBytesReceived));
    }


    /**
     * Accumulated SIP-to-GSM call time in milliseconds, stored under totalSip2GsmMilliseconds.
     */
    public static long sip2GsmMilliseconds = 0;

    public static void addSip2GsmMilliseconds(long duration) {

        sip2GsmMilliseconds += duration;
        SettingsManager.putPrefixedString("totalSip2GsmMilliseconds", String.valueOf(sip2GsmMilliseconds));
    }

    public static int getSip2GsmMinutes() {

        return toMinutes(sip2GsmMilliseconds);
    }

    /**
     * Integer division truncates at each step: 125,000 ms is 125 s and then 2 minutes, and 59,999
     * ms gives 0; the long result is cast to int.
     */
    public static int toMinutes(long durationMs) {

        return (int) (durationMs / 1000 / 60);
    }

    public static void resetSip2GsmTime() {
        sip2GsmMilliseconds = 0;
        SettingsManager.putPrefixedString("totalSip2GsmMilliseconds", String.valueOf(sip2GsmMilliseconds));
    }


    /**
     * Base part of overall traffic, loaded from the stored keys; the getTotal methods add the
     * pjsua reading and the HTTP counter on top of it.
     */
    public static long totalBytesSent = 0;
    public static long totalBytesReceived = 0;

    /**
     * Reads pjsua.a(0.0, 0.0) on every call, with no caching, and truncates the double toward zero
     * into a long.
     */
    public static long getPjsuaBytesSent() {
        double bytesDouble = pjsua.a(0.0, 0.0);
        return (long) bytesDouble;
    }

    public static long getPjsuaBytesReceived() {
        double bytesDouble = pjsua.b(0.0, 0.0);
        return (long) bytesDouble;
    }

    /**
     * Kept apart from the base so saveTotalBytes can leave it out; it is stored under its own
     * keys.
     */
    public static long totalBytesSentHttp = 0;
    public static long totalBytesReceivedHttp = 0;

    /**
     * Adds packetSize as given, widened to long, and stores the new HTTP total.
     */
    public static void addHttpBytesSent(int packetSize) {

        totalBytesSentHttp += packetSize;
        SettingsManager.putPrefixedString("totalBytesSentHttp", String.valueOf(totalBytesSentHttp));
    }

    public static void addHttpBytesReceived(int packetSize) {

        totalBytesReceivedHttp += packetSize;
        SettingsManager.putPrefixedString("totalBytesReceivedHttp", String.valueOf(totalBytesReceivedHttp));
    }

    /**
     * With a base of 100, a pjsua reading of 50 and HTTP 20, this returns 170.
     */
    public static long getTotalBytesSent() {

        long pjsuaSent = getPjsuaBytesSent();
        return totalBytesSent + pjsuaSent + totalBytesSentHttp;
    }

    public static long getTotalBytesReceived() {

        long pjsuaReceived = getPjsuaBytesReceived();
        return totalBytesReceived + pjsuaReceived + totalBytesReceivedHttp;
    }

    public static float getTotalMegabytes() {

        // Each direction makes its own fresh pjsua read before the sum is converted with
        // toMegabytes.
        long allBytes = getTotalBytesSent() + getTotalBytesReceived();
        return toMegabytes(allBytes);
    }

    /**
     * Stores the base plus the live native counters, without the HTTP bytes, under the same keys
     * that loadStatistics reads back as the base.
     */
    public static void saveTotalBytes() {

        // With a base of 100, a reading of 50 and HTTP 20, this stores 150; after a reload, the
        // total is 150 plus the pjsua reading at that time plus the stored HTTP 20.
        SettingsManager.putPrefixedString("totalBytesSent", String.valueOf(getTotalBytesSent() - totalBytesSentHttp));
        SettingsManager.putPrefixedString("totalBytesReceived", String.valueOf(getTotalBytesReceived() - totalBytesReceivedHttp));
    }

    /**
     * Calls pjsua.p first, then zeroes the sent-side HTTP counter and base and stores both.
     */
    public static void resetSentBytes() {

        pjsua.p();
        totalBytesSentHttp = 0;
        SettingsManager.putPrefixedString("totalBytesSentHttp", String.valueOf(totalBytesSentHttp));
        totalBytesSent = 0;
        SettingsManager.putPrefixedString("totalBytesSent", String.valueOf(totalBytesSent));
    }

    /**
     * Calls pjsua.p, then zeroes the received-side HTTP counter and base before storing them.
     */
    public static void resetReceivedBytes() {

        pjsua.p();
        totalBytesReceivedHttp = 0;
        SettingsManager.putPrefixedString("totalBytesReceivedHttp", String.valueOf(totalBytesReceivedHttp));
        totalBytesReceived = 0;
        SettingsManager.putPrefixedString("totalBytesReceived", String.valueOf(getTotalBytesReceived()));
    }

    /**
     * Stores the current epoch milliseconds under statisticsResetTime and returns them formatted
     * by Utils.formatDate; no counter is reset here.
     */
    public static String markStatisticsReset() {
        long moment = System.currentTimeMillis();
        SettingsManager.putPrefixedString("statisticsResetTime", String.valueOf(moment));
        return Utils.formatDate(moment);
    }

    public static String getStatisticsResetTime() {
        String time = SettingsManager.getPrefixedString("statisticsResetTime");
        // Returns null when nothing or an empty string is stored; a non-numeric value makes
        // Long.valueOf throw NumberFormatException.
        return TextUtils.isEmpty(time) ? null : Utils.formatDate(Long.valueOf(time));
    }

    /**
     * Runs each reset in turn, so pjsua.p is called twice, once by each byte reset; the reset time
     * is not written here.
     */
    public static void resetAll() {

        resetMessagesSent();
        resetMessagesReceived();
        resetMediaSent();
        resetMediaReceived();
        resetSip2GsmTime();
        resetSentBytes();
        resetReceivedBytes();
    }

    public static void loadStatistics() {

        // Zeroing first makes a key that is absent from settings yield zero rather than a value
        // counted earlier in the process.
        messagesSent = 0;
        messagesReceived = 0;
        audioBytesSent = 0;
        audioBytesReceived = 0;
        videoBytesSent = 0;
        videoBytesReceived = 0;
        sip2GsmMilliseconds = 0;
        totalBytesSent = 0;
        totalBytesReceived = 0;
        totalBytesSentHttp = 0;
        totalBytesReceivedHttp = 0;

        // pjsua.p is called here after the zeroing and before any key is read, the same call the
        // byte resets make.
        pjsua.p();

        String numberOfMessagesSentString = SettingsManager.getPrefixedString("numberOfMessagesSent");
        // A non-numeric stored string makes parseInt throw NumberFormatException, which leaves
        // this field and every later one at zero.
        if (!TextUtils.isEmpty(numberOfMessagesSentString))
            messagesSent = Integer.parseInt(numberOfMessagesSentString);

        String numberOfMessagesReceivedString = SettingsManager.getPrefixedString("numberOfMessagesReceived");
        if (!TextUtils.isEmpty(numberOfMessagesReceivedString))
            messagesReceived = Integer.parseInt(numberOfMessagesReceivedString);

        String audioDataBytesSent = SettingsManager.getPrefixedString("audioDataBytesSent");
        if (!TextUtils.isEmpty(audioDataBytesSent))
            audioBytesSent = Long.valueOf(audioDataBytesSent);

        String audioDataBytesReceived = SettingsManager.getPrefixedString("audioDataBytesReceived");
        if (!TextUtils.isEmpty(audioDataBytesReceived))
            audioBytesReceived = Long.valueOf(audioDataBytesReceived);

        String videoDataBytesSent = SettingsManager.getPrefixedString("videoDataBytesSent");
        if (!TextUtils.isEmpty(videoDataBytesSent))
            videoBytesSent = Long.valueOf(videoDataBytesSent);

        String videoDataBytesReceived = SettingsManager.getPrefixedString("videoDataBytesReceived");
        if (!TextUtils.isEmpty(videoDataBytesReceived))
            videoBytesReceived = Long.valueOf(videoDataBytesReceived);

        String totalSip2GsmMilliseconds = SettingsManager.getPrefixedString("totalSip2GsmMilliseconds");
        if (!TextUtils.isEmpty(totalSip2GsmMilliseconds))
            sip2GsmMilliseconds = Long.valueOf(totalSip2GsmMilliseconds);

        String totalBytesSentString = SettingsManager.getPrefixedString("totalBytesSent");
        if (!TextUtils.isEmpty(totalBytesSentString))
            totalBytesSent = Long.valueOf(totalBytesSentString);

        String totalBytesReceivedString = SettingsManager.getPrefixedString("totalBytesReceived");
        if (!TextUtils.isEmpty(totalBytesReceivedString))
            totalBytesReceived = Long.valueOf(totalBytesReceivedString);

        String totalBytesSentHttpString = SettingsManager.getPrefixedString("totalBytesSentHttp");
        if (!TextUtils.isEmpty(totalBytesSentHttpString))
            totalBytesSentHttp = Long.valueOf(totalBytesSentHttpString);

        String totalBytesReceivedHttpString = SettingsManager.getPrefixedString("totalBytesReceivedHttp");
        if (!TextUtils.isEmpty(totalBytesReceivedHttpString))
            totalBytesReceivedHttp = Long.valueOf(totalBytesReceivedHttpString);
    }

    /**
     * Declared after the methods that use them, which Java allows for fields; they are stored
     * under videoDataBytesSent and videoDataBytesReceived.
     */
    public static long videoBytesSent = 0;
    public static long videoBytesReceived = 0;
}
