/*
 * Keeps selected cookies as a JSON object in a file on external storage and copies them back into
 * the cookie store for a URL. The lifetimes map, which subclasses are expected to fill in
 * initialize(), decides which cookie keys are handled and what amount is passed to
 * ADGUtils.Dates.addDates for each. Stored values take the form value<,>date: save() replaces a
 * stored entry only once its date has passed, and sync() splits it back into cookie value and
 * expiry. Every file read and write first takes a lock file via createNewFile and releases it
 * afterwards, and all paths come from the subclass.
 */
package com.socdm.d.adgeneration;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

abstract class ADGStorage {

    /**
     * Raw map used as String key to Integer amount, as the casts in sync and save show; only keys
     * present here are ever read or written, and an amount of 0 stores no expiry suffix.
     */
    Map lifetimes = new HashMap();

    private boolean permission = false;
    /**
     * Once set to false it is never reset, so every later read returns "{}" and every write does
     * nothing for this instance.
     */
    private boolean sdcardUsable = true;

    abstract void initialize();

    /**
     * initialize() is called from this superclass constructor, so subclass fields with their own
     * initializers are not yet assigned when it runs.
     */
    public ADGStorage(boolean permission) {
        this.permission = permission;

        // デバイス保存ファイルの存在を確認
        File file = new File(getDirectory());

        if (!file.exists()) {
            file.mkdirs();
        }

        initialize();
    }

    public boolean getPermission() {
        return this.permission;
    }

    public String read() {
        if (this.permission) {
            return readSdcard();
        } else {
            // An empty JSON object, so callers that parse it find no stored keys.
            return "{}";
        }
    }

    /**
     * For example, a stored "abc<,>D" sets cookie value "abc" with lifetime "D"; a value without
     * the separator is set whole with an empty lifetime.
     */
    public void sync(String url) {
        if (!this.permission) return;

        String cookie = read();
        JSONObject json = ADGUtils.Jsons.str2json(cookie);

        if (json == null) return;

        for (Map.Entry<String, Integer> e : (Set<Map.Entry<String, Integer>>) this.lifetimes.entrySet()) {
            if (!json.isNull(e.getKey())) {
                String value = json.optString(e.getKey());

                String cookieValue = value;
                if (value != null && (0 < cookieValue.length()) && (cookieValue.contains("<,>"))) {
                    cookieValue = cookieValue.split("<,>", 2)[0];
                }
                String lifetime = extractValue(value);

                ADGUtils.Cookies.setCookie(url, e.getKey(), cookieValue, lifetime);
            }
        }
    }

    /**
     * Takes the current cookies for the URL and merges each tracked key into the stored JSON
     * before rewriting the whole file.
     */
    public void save(String url) {
        if (!this.permission) return;

        JSONObject json = ADGUtils.Jsons.cookie2json(url);
        JSONObject stored = ADGUtils.Jsons.str2json(read());

        if (stored != null) {
            for (Map.Entry<String, Integer> e : (Set<Map.Entry<String, Integer>>) this.lifetimes.entrySet()) {
                if (json.has(e.getKey())) {
                    String value = stored.optString(e.getKey());

                    // すでにあるcookieの期限が切れていたら上書きする
                    if (ADGUtils.Dates.isPast(extractValue(value))) {
                        // With an amount of 30 and cookie "abc", this stores "abc<,>" followed by
                        // the formatted date 30 units ahead; with 0 it stores plain "abc".
                        value = json.optString(e.getKey()) + ((e.getValue()) != 0 ? ("<,>" + ADGUtils.Dates.formatDate(ADGUtils.Dates.addDates(e.getValue()))) : "");
                    }

                    ADGUtils.Jsons.put(stored, e.getKey(), value);
                }
            }
        }

        writeSdcard(ADGUtils.Jsons.json2cookie(stored));
    }

    /**
     * Returns "{}" when the storage check fails, the lock cannot be taken or any I/O error occurs;
     * the finally block still runs on those early returns.
     */
    String readSdcard() {
        String data = "{}";

        if (checkReadable()) {
            FileInputStream fis = null;

            // A false result means this call created the lock file itself, which the finally block
            // then deletes.
            if (!isLocked()) {
                try {
                    fis = new FileInputStream(getFilePath());
                    InputStreamReader inputStreamReader = new InputStreamReader(fis, "UTF-8");

                    data = readStream(inputStreamReader);

                    inputStreamReader.close();
                    fis.close();
                } catch (FileNotFoundException e) {
                    ADGLogger.i("ADGStorage", "readSDcard:FileNotFoundException");
                    return data;
                } catch (UnsupportedEncodingException e) {
                    ADGLogger.i("ADGStorage", "readSDcard:UnsupportedEncodingException");
                    return data;
                } catch (IOException e) {
                    ADGLogger.i("ADGStorage", "readSDcard:IOException");
                    return data;

                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                        }
                    }
                    releaseLock();
                }
            }
        }
        return data;
    }

    /**
     * The media state is only checked when a lock file exists; without one, storage stays usable.
     * A stale lock left by another holder is removed here.
     */
    final boolean checkReadable() {
        File lock = new File(getLockPath());
        String state = Environment.getExternalStorageState();

        if (this.sdcardUsable) {
            // 他が読み込み禁止状態にしている場合はあきらめる
            if (lock.exists()) {
                if (!lock.canRead() || !state.equals(Environment.MEDIA_MOUNTED)) {
                    this.sdcardUsable = false;
                    ADGLogger.i("ADGStorage", "canRead:Cannot access SDcard");
                }
            }
            if (lock.exists() && isStale(lock)) lock.delete();
        }

        return this.sdcardUsable;
    }

    void writeSdcard(String cookie) {
        if (checkWritable()) {
            FileOutputStream fos = null;
            if (!isLocked()) {
                File storageFile = new File(getFilePath());
                // mkdir creates only the immediate parent; deeper directories come from the
                // constructor's mkdirs.
                storageFile.getParentFile().mkdir();
                try {
                    // false truncates the file, so each write replaces all stored cookies.
                    fos = new FileOutputStream(storageFile, false);
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fos, "UTF-8");
                    PrintWriter printWriter = new PrintWriter(outputStreamWriter);
                    printWriter.write(cookie);

                    printWriter.close();
                    outputStreamWriter.close();
                    fos.close();
                } catch (FileNotFoundException e) {
                    ADGLogger.i("ADGStorage", "writeSDcard:FileNotFoundException");
                    return;
                } catch (UnsupportedEncodingException e) {
                    ADGLogger.i("ADGStorage", "writeSDcard:UnsupportedEncodingException");
                    return;
                } catch (IOException e) {
                    ADGLogger.i("ADGStorage", "writeSDcard:IOException");
                    return;
                } finally {
                    releaseLock();
                }
            }
        }
    }

    /**
     * Same rules as checkReadable, but tests write access on the lock file.
     */
    final boolean checkWritable() {
        File lock = new File(getLockPath());
        String state = Environment.getExternalStorageState();

        if (this.sdcardUsable) {
            // 他が書き込み禁止状態にしている場合はあきらめる
            if (lock.exists()) {
                if (!lock.canWrite() || !state.equals(Environment.MEDIA_MOUNTED)) {
                    this.sdcardUsable = false;
                    ADGLogger.i("ADGStorage", "canWrite:Cannot access SDcard");
                }
            }
            if (lock.exists() && isStale(lock)) lock.delete();
        }

        return this.sdcardUsable;
    }

    /**
     * readLine drops line terminators, so content spread over several lines comes back joined
     * without separators.
     */
    static String readStream(InputStreamReader inputStreamReader) throws IOException {
        BufferedReader bf = new BufferedReader(inputStreamReader);
        String line = null;
        StringBuilder buf = new StringBuilder();

        while ((line = bf.readLine()) != null) {
            buf.append(line);
        }
        bf.close();

        return buf.toString();
    }

    abstract String getDirectory();

    abstract String getFilePath();

    abstract String getLockPath();

    /**
     * The countdown allows seven createNewFile attempts with six 100 ms sleeps between them before
     * giving up as locked; any exception, including an interrupted sleep, also counts as locked.
     */
    final boolean isLocked() {
        int timeout = 5;
        File lock = new File(getLockPath());
        try {
            while (!lock.createNewFile()) {
                if (timeout-- < 0) return true;

                // 10分経ってもロックされてるファイルは何かの不具合だと判断して強制的に消す
                if (isStale(lock)) {
                    lock.delete();
                }

                Thread.sleep(100L);
            }
        } catch (Exception e) {
            return true;
        }

        return false;
    }

    /**
     * 600000 ms is ten minutes, measured from the lock file's last modification to now.
     */
    private static boolean isStale(File lock) {
        return lock.lastModified() < Calendar.getInstance().getTime().getTime() - 600000;
    }

    private void releaseLock() {
        File lock = new File(getLockPath());
        if (lock.exists()) lock.delete();
    }

    /**
     * "abc<,>D" gives "D"; split limit 2 keeps later separators inside the result, and null, empty
     * or unseparated input gives "".
     */
    private static String extractValue(String str) {
        String value = "";
        if (str != null && (0 < str.length()) && (str.contains("<,>"))) {
            value = str.split("<,>", 2)[1];
        }
        return value;
    }
}
