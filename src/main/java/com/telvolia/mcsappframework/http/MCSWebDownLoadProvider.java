/*
 * Downloads an attachment's URL into a directory, on a pool of three threads; the file is named
 * from the attachment's name and extension. Each task streams the body in 1 KB chunks and posts
 * progress plus a final SUCCESS, FAILED or CANCEL code through a Handler. The Handler calls the
 * caller's MODCallback on its own looper thread. To cancel, a caller stores the Attachment object
 * in a shared field, which the copy loop checks after each read.
 */
package com.telvolia.mcsappframework.http;

import android.os.Handler;
import android.os.Message;

import com.telvolia.mcsappframework.entity.Attachment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载基础功能模块，使用3线程池
 */

public class MCSWebDownLoadProvider {
    /**
     * At most three downloads run at once; further calls wait in the queue.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(3);

    private static final int MESSAGEWHAT_DOWNLOAD = 1;
    private static final int MESSAGEWHAT_DOWNLOAD_DOWNLOADING = 2;
    private static int TIME_OUT = 20000;
    private Handler UIHandler;
    private static MCSWebDownLoadProvider instance;
    /**
     * A single slot compared by reference, so only one cancel can be pending at a time; a later
     * cancelDownFile replaces an earlier one the loop has not seen yet.
     */
    private Attachment cancelAtt;


    /**
     * Travels in Message.obj to the handler; pathName is set only on success, so every other
     * result hands the callback null.
     */
    public class ResultObject {
        MODCallback callback;
        DONERESULT.ERRORCODE errcode;
        String pathName;
    }

    public interface MODCallback {
        void execute(DONERESULT.ERRORCODE errcode, Object filepath);

        /**
         * Receives the progress percentage in steps of two, not a byte count.
         */
        void onDownloadSize(int size);
    }

    public MCSWebDownLoadProvider() {
        if (UIHandler == null) {
            // Created without a looper argument, so it binds to the constructing thread's looper,
            // which must exist.
            UIHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    ResultObject resultObject = (ResultObject) msg.obj;
                    switch (msg.what) {
                        case MESSAGEWHAT_DOWNLOAD:
                            resultObject.callback.execute(resultObject.errcode, resultObject.pathName);
                            break;
                        case MESSAGEWHAT_DOWNLOAD_DOWNLOADING:
                            resultObject.callback.onDownloadSize(msg.arg1);
                            break;
                        default:
                            break;
                    }
                    super.handleMessage(msg);
                }
            };
        }
    }

    /**
     * Creation is unsynchronized, and the first caller's thread decides which looper delivers
     * every callback.
     */
    public static MCSWebDownLoadProvider getInstance() {
        if (instance == null) {
            instance = new MCSWebDownLoadProvider();
        }
        return instance;
    }


    public void downLoadFile(final String dir, final Attachment att, final MODCallback callback) {
        executorService.submit(new Runnable() {
            public void run() {
                HttpURLConnection conn = null;
                FileOutputStream fileOutputStream = null;
                String filename = att.getAttName() + "." + att.getExtName();
                ResultObject resultObject = new ResultObject();
                resultObject.callback = callback;
                try {
                    URL url = new URL(att.getAttUri());
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setDoInput(true);
                    conn.setConnectTimeout(TIME_OUT);
                    conn.setReadTimeout(TIME_OUT);
                    conn.connect();
                    // -1 when the server sends no length; this is copied into the attachment, and
                    // progress messages are then skipped.
                    int length = conn.getContentLength();
                    att.setFileSize(length);
                    File filepath = new File(dir);
                    if (!filepath.exists()) {
                        // If the directory cannot be created, opening the file below throws and
                        // the task reports FAILED.
                        filepath.mkdirs();
                    }
                    // For an HTTP error status, getInputStream throws, and the catch block reports
                    // FAILED.
                    InputStream is = conn.getInputStream();
                    if (is != null) {
                        File file = new File(dir, filename);
                        // Rejects names that resolve outside dir: AttName "../x" with ExtName
                        // "apk" points into dir's parent, so the task fails before any file is
                        // written.
                        if (!isInsideDir(filepath, file)) {
                            is.close();
                            throw new IOException("invalid attachment name: " + filename);
                        }
                        // false truncates any existing file of the same name.
                        fileOutputStream = new FileOutputStream(file, false);
                        byte[] buf = new byte[1024];
                        int ch = -1;
                        long count = 0;
                        int updateCount = 0;

                        while ((ch = is.read(buf)) != -1) {
                            // Checked only after a read returns, so a cancel takes effect when the
                            // next chunk arrives; the partial file is then deleted and CANCEL is
                            // posted.
                            if (att == cancelAtt) {
                                cancelAtt = null;
                                try {
                                    is.close();
                                    fileOutputStream.close();
                                    conn.disconnect();
                                    file.delete();
                                } catch (Exception e2) {
                                    fileOutputStream.close();
                                } finally {
                                    resultObject.errcode = DONERESULT.ERRORCODE.CANCEL;
                                    Message toUI = UIHandler.obtainMessage();
                                    toUI.what = MESSAGEWHAT_DOWNLOAD;
                                    toUI.obj = resultObject;
                                    UIHandler.sendMessage(toUI);
                                }
                                return;
                            } else {
                                fileOutputStream.write(buf, 0, ch);
                                count += ch;
                                if (length > 0) {
                                    //每增加2%通知一次下载进度
                                    if (updateCount == 0 || (count * 100 / length - 2) >= updateCount) {
                                        updateCount += 2;
                                        Message toUI = UIHandler.obtainMessage();
                                        toUI.obj = resultObject;
                                        toUI.what = MESSAGEWHAT_DOWNLOAD_DOWNLOADING;
                                        toUI.arg1 = updateCount;
                                        UIHandler.sendMessage(toUI);
                                    }
                                }
                            }
                        }
                        fileOutputStream.flush();
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                            resultObject.errcode = DONERESULT.ERRORCODE.SUCCESS;
                            resultObject.pathName = file.getPath();
                            Message toUI = UIHandler.obtainMessage();
                            toUI.obj = resultObject;
                            toUI.what = MESSAGEWHAT_DOWNLOAD;
                            UIHandler.sendMessage(toUI);
                        }
                    } else {
                        Message toUI = UIHandler.obtainMessage();
                        resultObject.errcode = DONERESULT.ERRORCODE.FAILED;
                        toUI.obj = resultObject;
                        toUI.what = MESSAGEWHAT_DOWNLOAD;
                        UIHandler.sendMessage(toUI);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message toUI = UIHandler.obtainMessage();
                    resultObject.errcode = DONERESULT.ERRORCODE.FAILED;
                    toUI.obj = resultObject;
                    toUI.what = MESSAGEWHAT_DOWNLOAD;
                    UIHandler.sendMessage(toUI);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }

        });

    }

    /**
     * Takes effect only on a download of this same object; if none is running, the mark stays and
     * stops a later download of it after its first chunk.
     */
    public void cancelDownFile(Attachment att) {
        cancelAtt = att;
    }

    /**
     * Canonical paths resolve ".." and symbolic links; appending the separator stops a sibling
     * such as /a/bc/x from matching dir /a/b.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        if (!dirPath.endsWith(File.separator)) {
            dirPath += File.separator;
        }
        return file.getCanonicalPath().startsWith(dirPath);
    }
}
