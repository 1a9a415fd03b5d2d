/*
 * Stores web page notes as files in a "webdoc" folder, two files per tag and page. "f_<tag>_<url
 * hash>" holds the serialized ink, and "t_<tag>_<url hash>" holds four text lines: tag, title, URL
 * and save time. saveWebdocData writes the ink through a temporary file and then the info file.
 * loadWebdocData reads the ink back into a PennableLayout, delWebdocData removes both files, and
 * getWebdocList turns one tag's info files into Webdoc items. Pages are told apart by
 * String.hashCode of their URL.
 */
package com.zenvador.base;

import android.content.Context;
import android.util.Log;

import com.android.base.exception.DeviceException;
import com.android.base.utils.InfoUtils;
import com.elnovex.pennable.widget.PennableLayout;
import com.norvenix.literary.activity.reader.Webdoc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 网页笔记文件读写工具
 */
public class IOUtils {

    /**
     * 获取应用的下载目录，不可写时返回null
     */
    public static File getApplicationFolder(Context context) {

        File ret = null;
        File dir = null;
        try {
            // A DeviceException from the path lookup is printed and leaves dir null, so the method
            // returns null.
            dir = new File(InfoUtils.getDownLoadPath(context));
        } catch (DeviceException e1) {
            e1.printStackTrace();
        }
        if (dir != null && dir.canWrite()) {
            if (!dir.exists()) {
                dir.mkdir();
            }
            ret = dir;
        }
        return ret;
    }

    /**
     * 获取WebDoc 文件目录
     *
     * @param context
     * @return
     */
    private static File getWebdocDir(Context context) {
        // 读取并保存当前路径下面的webdoc目录
        File folder = getApplicationFolder(context);
        // Without a writable download folder the notes are kept in the app's own files folder.
        File dir = new File(folder != null ? folder : context.getFilesDir(), "webdoc");
        // Created on first use; later calls find the folder and skip mkdir.
        if (!dir.exists()) {
            dir.mkdir();
        }
        return dir;
    }

    /**
     * 读取网页所对应的笔迹信息
     *
     * @param context
     * @param inkEdit
     * @param keyTag
     * @param url
     */
    public static void loadWebdocData(Context context, PennableLayout inkEdit, String keyTag, String url) {
        // 获取的是网页正在访问的链接
        if (url != null) {
            FileInputStream in = null;
            // Example: tag "42_small_Epub_7" and a URL whose hashCode is -1234 give
            // "f_42_small_Epub_7_-1234". A negative hash keeps its minus sign.
            String path = "f_" + keyTag + "_" + url.hashCode();
            File file = new File(getWebdocDir(context), path);
            // 先删除过去笔迹信息
            inkEdit.getInk().deleteStrokes();
            if (file.exists()) {
                try {
                    // 读取笔迹的文件内容
                    in = new FileInputStream(file);
                    // Reads the whole file into an array sized by its length, then hands that
                    // array to the ink's load.
                    int size = (int) file.length();
                    byte[] arrayOfByte = new byte[size];
                    in.read(arrayOfByte);

                    // 加载笔迹的信息
                    inkEdit.getInk().load(arrayOfByte);
                    inkEdit.invalidate();
                } catch (Exception e) {
                    Log.e("IOUtils", "\u52a0\u8f7d\u7b14\u8bb0\u5931\u8d25\u3002" + e.getMessage());
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                inkEdit.invalidate();
            }
        }
    }

    /**
     * 按时间值(long)的字符串倒序排列
     */
    public static class WebdocComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            // Compares rhs before lhs, so items sort in descending order of the decimal string of
            // mDate; for example, "5000" comes ahead of "4000".
            Webdoc webdoc = (Webdoc) lhs;
            Webdoc webdoc1 = (Webdoc) rhs;
            String left = String.valueOf(webdoc1.getmDate());
            String right = String.valueOf(webdoc.getmDate());
            return left.compareTo(right);
        }
    }

    /**
     * 加载网页笔记集合
     *
     * @param context
     * @param keyTag
     * @return
     */
    public static List<Webdoc> getWebdocList(Context context, String keyTag) {
        List<Webdoc> webdocList = new ArrayList<Webdoc>();

        // 从网页文件目录，获取当前该网页所存的笔记信息
        File file = getWebdocDir(context);
        File[] files = file.listFiles();
        // listFiles returns null if the directory cannot be listed; an empty list is returned
        // then.
        if (files == null) {
            return webdocList;
        }
        for (File file2 : files) {
            if (file2.exists()) {
                // The prefix includes the trailing separator, so "t_1_" does not match
                // "t_12_...".
                if (file2.getName().startsWith("t_" + keyTag + "_")) {
                    BufferedReader in = null;
                    try {
                        // Lines are read in the order saveWebdocData writes them: tag as id, then
                        // title, URL and save time.
                        Webdoc wd = new Webdoc();
                        in = new BufferedReader(new FileReader(file2));
                        wd.setId(in.readLine());
                        wd.setmTitle(in.readLine());
                        wd.setmUrl(in.readLine());

                        // The item is added before the date is parsed. An info file whose fourth
                        // line is missing or not a number still appears in the list, with its date
                        // unset.
                        webdocList.add(wd);
                        wd.setmDate(Long.parseLong(in.readLine()));
                    } catch (Exception e) {
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                }
            }
        }

        // Empty lists skip sorting.
        if (webdocList.size() > 0) {
            // 排序
            WebdocComparator comparator = new WebdocComparator();
            Collections.sort(webdocList, comparator);
        }

        return webdocList;
    }

    /**
     * 保存网页笔记
     *
     * @param context
     * @param mData
     * @param keyTag
     * @param url
     * @param title
     */
    public static void saveWebdocData(Context context, byte[] mData, String keyTag, String url, String title) {
        if (url != null) {
            FileOutputStream out = null;
            // Same name as in loadWebdocData, so a save followed by a load of the same tag and URL
            // reads this file.
            String path = "f_" + keyTag + "_" + url.hashCode();
            File file = new File(getWebdocDir(context), path);
            // The data is written beside the old file and replaces it only once it is complete; a
            // failed write keeps the old notes and their info.
            File written = new File(getWebdocDir(context), path + ".tmp");
            try {
                out = new FileOutputStream(written);
                out.write(mData);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // If the rename fails, the .tmp file stays behind and the info file keeps its earlier
            // content.
            if (!written.renameTo(file)) {
                return;
            }

            // 保存读取信息
            String info = keyTag + "\n" + title + "\n" + url + "\n" + System.currentTimeMillis();
            path = "t_" + keyTag + "_" + url.hashCode();
            file = new File(getWebdocDir(context), path);
            out = null;
            try {
                // The old info file is removed and recreated before writing, so its content is
                // replaced in full.
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                out = new FileOutputStream(file);
                out.write(info.getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 删除网页笔记文件
     *
     * @param context
     * @param keyTag
     * @param url
     */
    public static void delWebdocData(Context context, String keyTag, String url) {
        if (url != null) {
            // Uses the same names as saveWebdocData, so the notes file and the info file for this
            // tag and URL are both removed. A missing file is skipped.
            String path = "f_" + keyTag + "_" + url.hashCode();
            File file = new File(getWebdocDir(context), path);
            if (file.exists()) {
                file.delete();
            }
            path = "t_" + keyTag + "_" + url.hashCode();
            file = new File(getWebdocDir(context), path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

}
