/*
 * Returns the app's local folder path built on CommonUtil.getRootFilePath(). With an SD card the
 * path ends in a slash and the folder is created if absent. Otherwise it has no trailing slash and
 * nothing is created.
 */
package com.telrevio.chekversion;

import java.io.File;

public class FileManager {

    private static String PATH = "WiamLife";

    // 得到本地文件路径
    public static String getDelPath() {
        // 判断sent card
        if (CommonUtil.hasSDCard()) {
            // 判断文件是否存在
            String filePath = CommonUtil.getRootFilePath() + PATH + "/";
            return exists(filePath);
        } else {
            // 使用内置存储器
            String filePath = CommonUtil.getRootFilePath() + PATH;
            return filePath;
        }
    }

    // 判断文件是否存在 如果不存在 则创建文件
    private static String exists(String filePath) {
        if (!new File(filePath).exists()) {
            new File(filePath).mkdirs();
        }
        return filePath;
    }

}
